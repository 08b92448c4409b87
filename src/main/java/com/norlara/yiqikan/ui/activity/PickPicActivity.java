package com.norlara.yiqikan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ImageLoaderUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks up to MAX_PICK pictures from the device (the files under the external storage's DCIM and
 * Pictures folders) and returns their paths as ArrayList<String> "path_list". Back returns
 * nothing.
 */
public class PickPicActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final int MAX_PICK = 6;
    private GridView picGridView;
    private Button okBtn;
    private PicAdapter picAdapter;
    private List<String> allPicList = new ArrayList<String>();
    private ArrayList<String> pickedList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_pic);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        picGridView = (GridView) findViewById(R.id.pick_pic_gridview);
        okBtn = (Button) findViewById(R.id.pick_pic_ok);
    }

    @Override
    public void initData() {
        File root = Environment.getExternalStorageDirectory();
        findPictures(new File(root, Environment.DIRECTORY_DCIM));
        findPictures(new File(root, Environment.DIRECTORY_PICTURES));
        Collections.sort(allPicList);
    }

    /** Adds the pictures in dir and its folders, leaving out hidden ones (e.g. .thumbnails). */
    private void findPictures(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                findPictures(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp")) {
                allPicList.add(file.getAbsolutePath());
            }
        }
    }

    @Override
    public void setupView() {
        picAdapter = new PicAdapter(this);
        picGridView.setAdapter(picAdapter);
        picGridView.setEmptyView(findViewById(R.id.pick_pic_empty));
        picGridView.setOnItemClickListener(this);
        okBtn.setOnClickListener(this);
        refreshOkBtn();
    }

    private void refreshOkBtn() {
        okBtn.setText("完成(" + pickedList.size() + "/" + MAX_PICK + ")");
        okBtn.setEnabled(pickedList.size() > 0);
    }

    /** Tapping a picture checks it, or unchecks it when it is checked already. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = allPicList.get(position);
        if (pickedList.contains(path)) {
            pickedList.remove(path);
        } else if (pickedList.size() >= MAX_PICK) {
            Toast.makeText(this, "最多只能选择" + MAX_PICK + "张图片", Toast.LENGTH_SHORT).show();
            return;
        } else {
            pickedList.add(path);
        }
        picAdapter.notifyDataSetChanged();
        refreshOkBtn();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("path_list", pickedList);
        setResult(RESULT_OK, intent);
        finish();
    }

    class ViewHolder {
        ImageView pic;
        ImageView check;
    }

    class PicAdapter extends BaseAdapter {
        LayoutInflater inflater;

        PicAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return allPicList.size();
        }

        @Override
        public Object getItem(int position) {
            return allPicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.pick_pic_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.pic = (ImageView) convertView.findViewById(R.id.pick_pic_item);
                holder.check = (ImageView) convertView.findViewById(R.id.pick_pic_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = allPicList.get(position);
            ImageLoaderUtil.mImageLoader.displayImage("file://" + path, holder.pic);
            holder.check.setSelected(pickedList.contains(path));
            return convertView;
        }
    }
}
