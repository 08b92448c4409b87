/*
 * Shows a list of users under a title chosen by the "KRY_TITLE_NAME" intent extra, hosting a
 * single UserListFragment in fragment_container.
 */
package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.fragment.UserListFragment;

public class UserListActivity extends BaseFragmentActivity {

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        title = (TextView) findViewById(R.id.title_name);
    }

    @Override
    public void initData() {
        String titleType = getIntent().getStringExtra("KRY_TITLE_NAME");
        // Recognises three values, for followed users, followers and chat friends; any other or
        // missing value leaves the layout's default title.
        if (titleType != null && titleType.equals("VALUE_MY_FOLLOW")) {
            title.setText("我关注的");
        } else if (titleType != null && titleType.equals("VALUE_FOLLOW_ME")) {
            title.setText("关注我的");
        } else if (titleType != null && titleType.equals("VALUE_FOR_CHAT")) {
            title.setText("好友");
        }
    }

    @Override
    public void setupView() {
        // After a configuration change the restored fragment is already present, so adding another
        // would stack duplicates.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        UserListFragment topicListFragment = new UserListFragment();
        // The list fragment is added to the container unless one was already restored there.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, topicListFragment).commit();
    }
}
