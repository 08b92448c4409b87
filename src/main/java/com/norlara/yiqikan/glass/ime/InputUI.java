package com.norlara.yiqikan.glass.ime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.norlara.yiqikan.R;

/**
 * The input box for the glasses: they ask for text (op 1, started by ImeSyncModule) with the text
 * they have; what the user types goes back as op 2 (inserted text) and op 5 (one character
 * deleted), and closing the box sends op 4. inputType -100 means the glasses finished (op 3).
 */
public class InputUI extends Activity implements TextWatcher, TextView.OnEditorActionListener {
    private ImeSyncModule mIme;
    private EditText mInput;
    private boolean mClosedByGlass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glass_input);
        mIme = ImeSyncModule.getInstance(getApplicationContext());
        mIme.mInputUIshow = true;
        mInput = (EditText) findViewById(R.id.glass_input);
        mInput.setOnEditorActionListener(this);
        show(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        show(intent);
    }

    private void show(Intent intent) {
        int inputType = intent.getIntExtra("inputType", 0);
        if (inputType == -100) {
            mClosedByGlass = true;
            finish();
            return;
        }
        mInput.removeTextChangedListener(this);
        if (inputType > 0) {
            mInput.setInputType(inputType);
        }
        mInput.setText(intent.getStringExtra("textString"));
        mInput.setSelection(mInput.length());
        mInput.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        for (int i = 0; i < before; i++) {
            mIme.sendDelete(null);
        }
        if (count > 0) {
            mIme.sendInputing(s.subSequence(start, start + count).toString(), null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIme.mInputUIshow = false;
        if (!mClosedByGlass) {
            mIme.sendCloseIme();
        }
    }
}
