package com.norlara.yiqikan.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.norlara.yiqikan.R;

import java.io.File;

/**
 * Takes a photo or a video with the phone's camera app into a file on the external storage
 * (DCIM/Camera) and returns it: int "type" (0 photo, 1 video) and String "path". Back returns
 * nothing.
 */
public class CameraOpenActivity extends Activity implements View.OnClickListener {

    private static final int REQUEST_CODE_PHOTO = 1;
    private static final int REQUEST_CODE_VIDEO = 2;

    private File outFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("outFile") != null) {
            outFile = new File(savedInstanceState.getString("outFile"));
        }
        setContentView(R.layout.activity_camera_open);
        findViewById(R.id.camera_photo).setOnClickListener(this);
        findViewById(R.id.camera_video).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outFile != null) {
            outState.putString("outFile", outFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        boolean isPhoto = v.getId() == R.id.camera_photo;
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        dir.mkdirs();
        outFile = new File(dir, (isPhoto ? "IMG_" : "VID_") + System.currentTimeMillis() + (isPhoto ? ".jpg" : ".mp4"));
        Intent intent = new Intent(isPhoto ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        startActivityForResult(intent, isPhoto ? REQUEST_CODE_PHOTO : REQUEST_CODE_VIDEO);
    }

    /**
     * A shot comes back to the caller; a cancelled one leaves this screen open to choose again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && outFile != null) {
            Intent intent = new Intent();
            intent.putExtra("type", requestCode == REQUEST_CODE_PHOTO ? 0 : 1);
            intent.putExtra("path", outFile.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void back(View view) {
        finish();
    }
}
