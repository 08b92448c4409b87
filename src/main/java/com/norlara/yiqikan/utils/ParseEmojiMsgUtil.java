package com.norlara.yiqikan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.norlara.yiqikan.R;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字编码与表情图片之间的转换
 * A face's text code ("[微笑]", an entry of rc_emoji_code) is shown as its image, the drawable
 * ee_(i+1) for entry i (the names IssueDetailsActivity.getExpressionRes gives). The text itself
 * keeps the codes, so character positions do not change.
 */
public class ParseEmojiMsgUtil {
    private static final Pattern CODE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * 把文字中的表情编码显示为表情图片
     */
    public static SpannableStringBuilder getExpressionString(Context context, String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str == null ? "" : str);
        List<String> codes = Arrays.asList(context.getResources().getStringArray(R.array.rc_emoji_code));
        Matcher matcher = CODE_PATTERN.matcher(ssb);
        while (matcher.find()) {
            int index = codes.indexOf(matcher.group());
            if (index < 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(getFaceRes(context, index));
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ssb.setSpan(new ImageSpan(drawable, matcher.group(), ImageSpan.ALIGN_BOTTOM),
                    matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * 把输入框中的表情图片转换回表情编码，用于发送
     */
    public static String convertToMsg(CharSequence cs, Context context) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(cs);
        for (ImageSpan span : ssb.getSpans(0, ssb.length(), ImageSpan.class)) {
            if (span.getSource() != null) {
                ssb.replace(ssb.getSpanStart(span), ssb.getSpanEnd(span), span.getSource());
            }
        }
        return ssb.toString();
    }

    /** The drawable of face index (0-based) of rc_emoji_code. */
    static int getFaceRes(Context context, int index) {
        return context.getResources().getIdentifier("ee_" + (index + 1), "drawable", context.getPackageName());
    }
}
