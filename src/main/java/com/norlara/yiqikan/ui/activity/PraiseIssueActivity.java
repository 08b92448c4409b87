/*
 * Hosts a PraiseIssueFragment in fragment_container, adding it once from setupView.
 */
package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.fragment.PraiseIssueFragment;

public class PraiseIssueActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_issue);
        findView();
        setupView();
        initData();
    }

    @Override
    public void findView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setupView() {

        // After the activity is recreated, the fragment manager restores the existing fragment, so
        // adding it again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) {
            return;
        }

        PraiseIssueFragment praiseIssueFragment = new PraiseIssueFragment();

        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,praiseIssueFragment).commit();

    }
}
