/*
 * Converts between bracketed emoji codes in text and native emoji characters, using two resource
 * string arrays that are paired by index. Entry i of the code array is the bracketed token, and
 * entry i of the int array is its code point written in decimal. convertEmojiUnicodeToNative finds
 * each [..] token, looks up its position in the code array and puts in the character from the
 * matching int entry. convertEmojiNativeToUnicode walks the text one code point at a time and does
 * the reverse lookup. Both directions depend on the two arrays staying aligned.
 */
package com.norlara.yiqikan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norlara.yiqikan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义调整emoji表情
 */
@SuppressWarnings("all")
public class EmojiUtil {
    private final static String TAG = EmojiUtil.class.getSimpleName();
    private String[] rongExpressionIntArray;
    private String[] rongExpressionCodeArray;
    private Context mContext;

    //初始化，同时初始化表情对应int数值表字符串数组和表情对应的内容字符串数组
    public EmojiUtil(Context context){
        this.mContext=context;
        // Both tables are read once here, and every later lookup uses the same index in both, so
        // reordering one array without the other breaks both conversions.
        rongExpressionIntArray = context.getResources().getStringArray(R.array.rc_emoji_int);
        rongExpressionCodeArray = context.getResources().getStringArray(R.array.rc_emoji_code);
    }

    /**
     * 将unicode表情字符串转换成原生emoji字符
     *
     * @return
     */
    public String convertEmojiUnicodeToNative(String sourceMessage) {
        // Matches an opening bracket, one or more non-bracket chars, then a closing bracket;
        // "x[ab]y[c]" yields "[ab]" and then "[c]".
        Pattern patten = Pattern.compile("\\[[^\\[\\]]+\\]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = patten.matcher(sourceMessage);
        List<String> matcherList = new ArrayList<>();
        while (matcher.find()) {
            String key = matcher.group();
            matcherList.add(key);
        }
        if (matcherList.size() > 0) {
            for (String unicode : matcherList) {
                int index = -1;
                // Linear search in which the first equal entry wins, so a token listed twice
                // always maps to its first position.
                for (int i = 0; i < rongExpressionCodeArray.length; i++) {
                    if (rongExpressionCodeArray[i].equals(unicode)) {
                        index = i;
                        break;
                    }
                }
                if (index == -1) {
                    continue;
                }
                if (rongExpressionIntArray == null || rongExpressionIntArray.length <= 0 || rongExpressionIntArray.length <= index) {
                    continue;
                }
                String value = rongExpressionIntArray[index];
                int intValue = parseIntValue(value, 0);
                // An entry that does not parse as a decimal int yields 0 and is skipped, as is any
                // negative value, so Character.toChars never sees them.
                if (intValue <= 0) {
                    continue;
                }
                String strValue = new String(Character.toChars(intValue));
                // replace swaps every occurrence of the token at once, so when the same token
                // appears again later in matcherList it finds nothing left to replace.
                sourceMessage = sourceMessage.replace(unicode, strValue);
            }
        }
        return sourceMessage;
    }

    /**
     * Returns defaultVal for any parse failure, including null or non-numeric input, because every
     * Exception is caught; "42" gives 42 and "4x" gives defaultVal.
     */
    public static int parseIntValue(String string, int defaultVal) {
        try {
            defaultVal = Integer.parseInt(string);
        } catch (Exception e) {
        }
        return defaultVal;
    }

    /**
     * 将emojint表情转换成unicode表情字符串
     *
     * @param sourceMessage 源字符串
     * @return
     */
    public String convertEmojiNativeToUnicode(String sourceMessage) {
        StringBuilder result = new StringBuilder();
        int[] codePoints = toCodePointArray(sourceMessage);
        for (int indexCodePoint = 0; indexCodePoint < codePoints.length; indexCodePoint++) {
            int index = -1;
            for (int i = 0; i < rongExpressionIntArray.length; i++) {
                // Each code point is compared as decimal text, so code point 65 matches the entry
                // "65".
                if (rongExpressionIntArray[i].equals(String.valueOf(codePoints[indexCodePoint]))) {
                    index = i;
                    break;
                }
            }
            // Unmapped code points are written back through Character.toChars, which turns a
            // supplementary code point back into its surrogate pair.
            if (index == -1) {
                result.append(Character.toChars(codePoints[indexCodePoint]));
                continue;
            }
            if (rongExpressionCodeArray == null || rongExpressionCodeArray.length <= 0 || rongExpressionCodeArray.length <= index) {
                result.append(Character.toChars(codePoints[indexCodePoint]));
                continue;
            }
            String strValue = rongExpressionCodeArray[index];
            // An empty code entry falls back to the original character rather than deleting it.
            if (!TextUtils.isEmpty(strValue)) {
                result.append(strValue);
            } else {
                result.append(Character.toChars(codePoints[indexCodePoint]));
            }
        }
        return result.toString();
    }

    private int[] toCodePointArray(String str) {
        char[] ach = str.toCharArray();
        int len = ach.length;
        // The array is sized by code points, not chars, and i advances by charCount, so a
        // surrogate pair fills one slot; "a" plus one supplementary character gives length 2 from
        // 3 chars.
        int[] acp = new int[Character.codePointCount(ach, 0, len)];
        int j = 0;
        for(int i = 0; i < len; ){
            int cp = Character.codePointAt(ach, i);
            acp[j++] = cp;
            i += Character.charCount(cp);
        }
        return acp;
    }
}
