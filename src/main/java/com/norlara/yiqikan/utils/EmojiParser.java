package com.norlara.yiqikan.utils;

import android.content.Context;

/**
 * 把用户输入的emoji表情转换成服务端的文字编码
 * Emoji typed on the keyboard (e.g. U+1F60A) become the app's text codes ("[微笑]") through the
 * rc_emoji_int / rc_emoji_code tables that EmojiUtil reads. Faces chosen in the panel are codes
 * already and pass unchanged.
 */
public class EmojiParser {
    private static EmojiParser sInstance;
    private EmojiUtil mEmojiUtil;

    private EmojiParser(Context context) {
        mEmojiUtil = new EmojiUtil(context);
    }

    public static synchronized EmojiParser getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EmojiParser(context.getApplicationContext());
        }
        return sInstance;
    }

    public String parseEmoji(String text) {
        return mEmojiUtil.convertEmojiNativeToUnicode(text);
    }
}
