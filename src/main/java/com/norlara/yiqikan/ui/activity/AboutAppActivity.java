/*
 * Shows the installed version name and an upgrade status label, and lets the user open the upgrade
 * dialog from the check row. onCreate runs findView, initData and setupView in that order, because
 * initData writes to the TextViews that findView assigns. The UpgradeManager singleton's
 * pending-upgrade flag decides both the label text and whether a tap on the check row does
 * anything.
 */
package com.norlara.yiqikan.ui.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.upgrade.UpgradeManager;

public class AboutAppActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private TextView about_new_version, about_version_num;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        // Must come before initData: the version and status TextViews are null until this assigns
        // them.
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        RelativeLayout about_check_version = (RelativeLayout) findViewById(R.id.about_check_version);
        about_check_version.setOnClickListener(this);
        about_version_num = (TextView) findViewById(R.id.about_version_num);
        about_new_version = (TextView) findViewById(R.id.about_new_version);
    }

    @Override
    public void initData() {
        about_version_num.setText(getVersion());
        UpgradeManager upgradeManager = UpgradeManager.getInstance(this);
        // Both branches make the label visible; only the text differs, so the view is shown in
        // either state.
        if (upgradeManager.getIsNeedUpgrade()) {
            about_new_version.setVisibility(View.VISIBLE);
            about_new_version.setText("有新版本");
        } else {
            about_new_version.setVisibility(View.VISIBLE);
            about_new_version.setText("已是版本最新");
        }
    }

    @Override
    public void setupView() {
    }

    @Override
    public void onClick(View v) {
        if (null != v && R.id.about_check_version == v.getId()) {
            UpgradeManager upgradeManager = UpgradeManager.getInstance(this);
            // When no upgrade is pending, the tap has no effect.
            if (upgradeManager.getIsNeedUpgrade()) {
                upgradeManager.showUpgradeDialog();
            }
        }
    }

    private String getVersion() {
        // Returned as-is if the package lookup throws NameNotFoundException; otherwise it is
        // replaced by the manifest version name (flags 0 requests no extra package data).
        String st = "Version number is wrong";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
            st = packinfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return st;
    }
}
