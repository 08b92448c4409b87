package com.norlara.yiqikan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norlara.yiqikan.data.bean.UserInfoBean;
import com.norlara.yiqikan.harness.WebUser;
import org.json.JSONArray;
import com.norlara.yiqikan.harness.PhoneCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Finding people to follow: the guide's three tabs, follow one and follow all. */
public class GuideAttentionActivityTest extends PhoneCase {

    /** The phone's address book: the numbers of its contacts. */
    public static class AddressBook extends ContentProvider {
        static final List<String> numbers = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : numbers) c.addRow(new Object[] {n});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private List<String> following(WebUser me) {
        List<String> out = new ArrayList<>();
        JSONArray rows = me.call("1102032");
        for (int i = 0; i < rows.length(); i++) out.add(rows.optJSONObject(i).optString("client_no"));
        return out;
    }

    @Test
    public void addFriendsFollowsAContactAndAllSuggestions() {
        WebUser me = new WebUser(uniquePhone(), "找朋友");
        String friendPhone = uniquePhone();
        String friend = new WebUser(friendPhone, "通讯录里的人").clientNo;
        AddressBook.numbers.clear();
        AddressBook.numbers.add(friendPhone.substring(0, 3) + " " + friendPhone.substring(3, 7) + " " + friendPhone.substring(7));
        Robolectric.buildContentProvider(AddressBook.class).create(ContactsContract.AUTHORITY);

        Login2ActivityTest.logIn(phone, me.phone, me.password);
        phone.click("add_friends");
        assertTrue(phone.waitFor("GuideAttentionActivity", 5000));
        assertTrue(phone.until(() -> phone.view("guide_fragment_pager").isShown(), 5000));
        assertTrue(phone.view("back_ll").isShown());

        // Contacts: the friend in the address book, followed with one tap.
        phone.item("guide_fragment_pager", 2);
        assertEquals("联系人好友", ((TextView) phone.view("follow_hint")).getText().toString());
        assertEquals("通讯录里的人", ((TextView) phone.view("nickname")).getText().toString());
        phone.click("follow_btn");
        assertEquals("已关注", ((Button) phone.view("follow_btn")).getText().toString());
        assertTrue(phone.until(() -> following(me).contains(friend), 5000));

        // Weibo: no account bound, and binding one is cancelled by the missing Weibo client.
        phone.item("guide_fragment_pager", 1);
        phone.click("bind_btn");
        assertEquals("取消授权", phone.toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Suggestions: follow all of them, then none again.
        phone.item("guide_fragment_pager", 0);
        ListView list = (ListView) phone.view("friends_listview");
        assertTrue(list.getCount() > 1);
        phone.click("attention_all");
        assertTrue(phone.until(() -> "全部取消".equals(((TextView) phone.view("attention_all")).getText().toString()), 5000));
        List<String> followed = following(me);
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(followed.contains(((UserInfoBean) list.getItemAtPosition(i)).getClientNo()));
        }
        phone.click("attention_all");
        assertTrue(phone.until(() -> "全部关注".equals(((TextView) phone.view("attention_all")).getText().toString()), 5000));
        followed = following(me);
        for (int i = 1; i < list.getCount(); i++) {
            assertFalse(followed.contains(((UserInfoBean) list.getItemAtPosition(i)).getClientNo()));
        }

        phone.click("back_ll");
        assertTrue(phone.waitFor("MainActivity", 5000));
    }
}
