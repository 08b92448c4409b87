package com.norlara.yiqikan.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.easemob.chat.EMChatManager;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.fragment.Discover3Fragment;
import com.norlara.yiqikan.ui.fragment.FriendsFragment;
import com.norlara.yiqikan.ui.fragment.MessageNewFragment;
import com.norlara.yiqikan.ui.fragment.MyFragment;
import com.norlara.yiqikan.ui.view.IndicatorView;
import com.norlara.yiqikan.ui.view.IssueDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The main screen: the four tabs (friends, discover, messages, my) in a pager under the bottom
 * navigation, whose centre button publishes a post.
 */
public class MainActivity extends BaseFragmentActivity implements Observer {

	/** The main screen while it is open; null before. */
	public static Activity sActivity;

	/** Set when the chat account was logged in elsewhere. */
	public boolean isConflict = false;

	private ViewPager mViewPager;
	private IndicatorView mIndicatorView;
	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// After a login: the guide and login screens close, and this main screen replaces one
		// that was browsed without login.
		if (getIntent().getBooleanExtra("islogin", false)) {
			sendBroadcast(new Intent(GuideActivity.ACTION_FINISH));
			if (sActivity != null) {
				sActivity.finish();
			}
		}
		sActivity = this;
		findView();
		initData();
		setupView();
	}

	@Override
	public void findView() {
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		mIndicatorView = (IndicatorView) findViewById(R.id.main_indicator);
	}

	@Override
	public void initData() {
		MessageNewFragment messageFragment = new MessageNewFragment();
		messageFragment.getMsgNumObservable().addObserver(this);
		MyFragment myFragment = new MyFragment();
		myFragment.getUpgradeObservable().addObserver(this);
		mFragments.add(new FriendsFragment());
		mFragments.add(new Discover3Fragment());
		mFragments.add(messageFragment);
		mFragments.add(myFragment);
	}

	@Override
	public void setupView() {
		mViewPager.setOffscreenPageLimit(mFragments.size() - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}

			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				if (fragment instanceof MessageNewFragment) {
					((MessageNewFragment) fragment).getMsgNumObservable().addObserver(MainActivity.this);
				} else if (fragment instanceof MyFragment) {
					((MyFragment) fragment).getUpgradeObservable().addObserver(MainActivity.this);
				}
				return fragment;
			}
		});
		mIndicatorView.initTitleAndIcons(mViewPager);
		mIndicatorView.setOnItemClickListener(new IndicatorView.OnItemClickListener() {
			@Override
			public void onClick(int index) {
				// 消息 (2), 我的 (3) and 发布 (-1) need a user: without a login they open the phone login.
				if ((index < 0 || index >= 2) && !ServerDataManager.getInstance(MainActivity.this).isHasLogined()) {
					startActivity(new Intent(MainActivity.this, PhoneLoginActivity.class));
				} else if (index >= 0) {
					mViewPager.setCurrentItem(index, false);
				} else {
					new IssueDialog(MainActivity.this).show();
				}
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIndicatorView.onPageScrolled(position);
			}
		});
	}

	/** The message tab's count (MessageNewFragment) on its badge; a pending upgrade (MyFragment) as the my tab's dot. */
	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof MessageNewFragment.MsgNumObservable) {
			mIndicatorView.refreshUnreadLabel(((MessageNewFragment.MsgNumObservable) observable).getData());
		} else if (observable instanceof MyFragment.UpgradeObservable) {
			mIndicatorView.refreshSetUnreadLabel(((MyFragment.UpgradeObservable) observable).getData());
		}
	}

	/** Shows the unread chat messages on the message tab. */
	public void updateUnreadLabel() {
		mIndicatorView.refreshUnreadLabel(EMChatManager.getInstance().getUnreadMsgsCount());
	}

	@Override
	protected void onDestroy() {
		if (sActivity == this) {
			sActivity = null;
		}
		super.onDestroy();
	}
}
