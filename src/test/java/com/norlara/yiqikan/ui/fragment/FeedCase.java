package com.norlara.yiqikan.ui.fragment;

import android.view.View;
import android.widget.ListView;

import java.util.function.Predicate;

import com.norlara.yiqikan.data.bean.IssueItemBean;
import com.norlara.yiqikan.harness.WebUser;
import com.norlara.yiqikan.harness.PhoneCase;
import com.norlara.yiqikan.ui.adapter.IssueAdapter;
import com.norlara.yiqikan.ui.view.pullrefresh.PullToRefreshListView;

/** The feeds' tests: a user registered through the app on its main screen, and other users who post. */
public abstract class FeedCase extends PhoneCase {

    /** A new user logged in: the main screen. */
    protected void startLoggedIn() {
        logIn(new WebUser(uniquePhone(), "我"));
    }

    /** Another user, named after a fresh number so that searches find them alone. */
    protected static WebUser otherUser(String sex) {
        String number = uniquePhone();
        WebUser user = new WebUser(number, "友" + number.substring(3));
        user.call("1102006", "sex", sex);
        return user;
    }

    /** How many posts the shown feed holds; -1 while none is shown. */
    protected int posts() {
        return phone.shown("pull_refresh_view") ? feed().getCount() : -1;
    }

    /** The shown feed's list (the list in the shown pull_refresh_view). */
    protected ListView feed() {
        return ((PullToRefreshListView) phone.view("pull_refresh_view")).getRefreshableView();
    }

    /** Scrolls the feed to the first post of that user and returns its row. */
    protected View rowOf(WebUser user) {
        return rowWhere(post -> user.clientNo.equals(post.getClientNo()));
    }

    /** Scrolls the feed to the first post that matches (loading more pages while none does) and returns its row. */
    protected View rowWhere(Predicate<IssueItemBean> which) {
        ListView list = feed();
        IssueAdapter adapter = (IssueAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount() || i > 0 && loadedMore(adapter, i); i++) {
            if (which.test(adapter.getItem(i))) {
                list.setSelection(i);
                phone.settle(100);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no such post in the feed");
    }

    /** Pulls the feed up for its next page: whether it brought more than its count rows. */
    private boolean loadedMore(IssueAdapter adapter, int count) {
        phone.pull("pull_refresh_view", false);
        return phone.until(() -> adapter.getCount() > count, 3000);
    }
}
