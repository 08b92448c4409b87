/*
 * Builds styled text for display. highlight2 passes text through EmojiParser.parseEmoji and
 * ParseEmojiMsgUtil.getExpressionString, then makes each listed nickname clickable, opening
 * OtherPeopleActivity with the paired client number. highlight and highLight color one regex
 * match, or everything up to a given char. getUrl prefixes paths that do not start with "http".
 */
package com.norlara.yiqikan.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.activity.OtherPeopleActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对字符串内容进行处理
 */
public class StringUtil {

    public static SpannableStringBuilder highlight2(final Context context, String text, String nickNames, String clientNos, final int color){
        String unicode = EmojiParser.getInstance(context).parseEmoji(text);
        SpannableStringBuilder ss = ParseEmojiMsgUtil.getExpressionString(context,unicode);
        if(nickNames==null || clientNos==null){
            return ss;
        }

        // Names and client numbers are '|'-separated and paired by position: "a|b" with "1|2"
        // links a to 1 and b to 2.
        String[] nickNamesArr = nickNames.split("\\|");
        String[] clientNoArr = clientNos.split("\\|");
        if(nickNamesArr.length<=0){
            return ss;
        }

        for(int i=0;i<nickNamesArr.length;i++){
            // Names beyond the number of client numbers get no link.
            if(i>=clientNoArr.length){
                break;
            }
            final String name = nickNamesArr[i];
            final String clientNo = clientNoArr[i];
            if(!text.contains(name) || (text.indexOf(name)+name.length()>text.length())){
                continue;
            }
            // 昵称按字面匹配
            Pattern p = Pattern.compile(Pattern.quote(name));

            Matcher m = p.matcher(text);
            // Only the first occurrence of each name is linked.
            if(m.find()){
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The base updateDrawState is not called, so the span only sets this color
                        // and does not add the default link underline.
                        ds.setColor(color);
                    }

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, OtherPeopleActivity.class);
                        // The clicked name's client number goes in the "clientNo" extra, and the
                        // activity starts from the context given to highlight2.
                        intent.putExtra("clientNo",clientNo);
                        context.startActivity(intent);
                    }
                },m.start(),m.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }

    /**
     * 匹配英文字符变色
     * @param text
     * @param targetString
     * @return
     */
    public static SpannableStringBuilder highlight(String text, String targetString) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // targetString is compiled as a regex, not taken literally, so characters such as '.' or
        // '(' act as pattern syntax; only the first match turns green.
        Pattern p = Pattern.compile(targetString);
        Matcher m = p.matcher(text);
        if (m.find()) {
            // 设置前景色为字体高亮色
            CharacterStyle span = new ForegroundColorSpan(Color.GREEN);
            AbsoluteSizeSpan textSpan=new AbsoluteSizeSpan(14 * 2);
            spannable.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * 将代表特殊含义的文字加亮：
     * 如"✴当前三方帐号："没有填写相关个人信息，请点击这里进行"，就是将"✴"变为红色
     * @param text 原字符串
     * @param target 需要颜色变化的字符
     * @return 颜色后的字符串对象
     */
    public static SpannableStringBuilder highLight(String text , char target) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        int id=text.indexOf(target);
        if (id!=-1) {
            CharacterStyle span = new ForegroundColorSpan(Color.RED);
            // The red span runs from index 0 through the first target inclusive: "ab*c" with '*'
            // colors "ab*". Text without the target stays unstyled.
            spannable.setSpan(span,0,id+1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * 服务端返回的文件名字中假如本身没有http，我们就拼上服务器地址
     */
    public static String getUrl(String url,String url_pre){
        String urlTmp = null;
        // Null or empty input returns null.
        if(TextUtils.isEmpty(url)){
            return urlTmp;
        }
        // "https" also starts with "http", so both are kept as is; otherwise url_pre is joined
        // directly with no separator added: "a.png" with "base/" gives "base/a.png".
        if(!url.startsWith("http")){
            urlTmp = url_pre + url;
        }else{
            urlTmp = url;
        }
        return urlTmp;
    }
}
