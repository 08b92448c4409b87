/*
 * Hosts BlackListFragment in the layout's fragment_container and adds it only once.
 */
package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.fragment.BlackListFragment;

public class BlackListActivity extends BaseFragmentActivity{

    @Override
            protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);
        findView();
        setupView();
    }

    @Override
    public void findView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setupView() {
        // After a recreation the fragment manager already holds the restored fragment, and adding
        // another would stack a second copy in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }
        BlackListFragment blfragment = new BlackListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, blfragment).commit();
    }


}
