/*
 * Hosts a DiscoverNewHotFragment under a title chosen by the KEY_TAG_NAME extra, and sets the
 * fragment's order mode and, for one tag, its tag number.
 */
package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.fragment.DiscoverNewHotFragment;

public class DiscoverNewHotActivity extends BaseFragmentActivity {
    private static final String TAG = DiscoverNewHotActivity.class.getSimpleName();
    public static final String KEY_TAG_NAME = "KEY_TAG_NAME";
    public static final String VALUE_TAG_HOT = "VALUE_TAG_HOT";
    public static final String VALUE_TAG_NEW = "VALUE_TAG_NEW";

    private TextView tagNameTV;
    private DiscoverNewHotFragment discoverNewHotFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_new_hot);

        findView();
        // setupView must come before initData, which calls setters on the fragment that setupView
        // finds or creates.
        setupView();
        initData();
    }

    @Override
    public void findView() {
        tagNameTV = (TextView) findViewById(R.id.name);
    }

    @Override
    public void setupView() {
        discoverNewHotFragment = (DiscoverNewHotFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A fragment already in the container, as after recreation, is reused instead of adding a
        // second one.
        if (discoverNewHotFragment == null) {
            discoverNewHotFragment = new DiscoverNewHotFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, discoverNewHotFragment).commit();
        }
    }

    @Override
    public void initData() {
        String tagName = getIntent().getStringExtra(KEY_TAG_NAME);
        // Both known tags set order mode "0"; only the hot tag also sets a tag number, and any
        // other value leaves the title and fragment unchanged.
        if(VALUE_TAG_HOT.equals(tagName)){
            tagNameTV.setText("眼镜");
            discoverNewHotFragment.setOrderMode("0");
            discoverNewHotFragment.setTagKeyNo("50");
        }else if(VALUE_TAG_NEW.equals(tagName)){
            tagNameTV.setText("最新发布");
            discoverNewHotFragment.setOrderMode("0");
        }
    }
}
