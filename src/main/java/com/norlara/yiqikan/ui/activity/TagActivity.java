/*
 * Shows the content for one tag: the title is the tag name with a '#' prefix, and the body is a
 * TagFragment given the tag's key and name from the intent extras. setupView runs before initData
 * so that the fragment exists, either restored or newly added, before initData configures it.
 * onResume marks the fragment visible each time.
 */
package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.fragment.TagFragment;

public class TagActivity extends BaseFragmentActivity {
    private static final String TAG = TagActivity.class.getSimpleName();
    public static final String TAG_ID = "tag_id";
    public static final String TAG_NAME = "tag_name";

    private TagFragment tagFragment;
    private TextView tagNameTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        findView();
        setupView();
        initData();
    }

    @Override
    public void findView() {
        tagNameTV = (TextView) findViewById(R.id.name);
    }

    @Override
    public void setupView() {
        // Reuses a fragment the manager restored after recreation, so a second copy is not added
        // to the container.
        tagFragment = (TagFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (tagFragment == null) {
            tagFragment = new TagFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, tagFragment).commit();
        }
    }

    @Override
    public void initData() {
        String tagName = getIntent().getStringExtra(TAG_NAME);
        String tagKey = getIntent().getStringExtra(TAG_ID);
        // A missing extra makes tagName null, which string concatenation turns into "#null".
        tagNameTV.setText("#" + tagName);
        tagFragment.setTagKeyWord(tagKey);
        tagFragment.setTagValueWord(tagName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        tagFragment.setUserVisibleHint(true);
    }

}
