package com.norlara.yiqikan.ui.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the SMS inbox for the verification code. RegisterActivity keeps one in a field and
 * never registers it.
 */
public class SmsContent extends ContentObserver {

    public SmsContent(Handler handler) {
        super(handler);
    }
}
