package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.harness.WebUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the my tab: its checks, then the sending. */
public class FeedBackActivityTest extends PhoneCase {

    private String submit(String content, String link) {
        ShadowToast.reset();
        phone.type("feedback_mid_content", content).type("feedback_link", link).click("feedback_submit");
        return phone.toast();
    }

    @Test
    public void feedbackIsCheckedThenSent() {
        logIn(new WebUser(uniquePhone(), "小明"));
        phone.click("我的").click("my_feedback");
        assertEquals("内容不能为空!", submit("  ", "13800000000"));
        assertEquals("号码不能为空!", submit("很好用", ""));
        assertEquals("号码不正确", submit("很好用", "01234567"));
        assertEquals("号码不正确", submit("很好用", "1234"));
        assertEquals("FeedBackActivity", phone.activity().getClass().getSimpleName());

        submit("很好用", "10001");
        assertTrue(phone.waitFor("MainActivity", 3000));
        assertEquals("意见反馈成功!", phone.toast());
    }
}
