/*
 * Shows a static panel of four notification entries whose badge numbers are always set to "0".
 * onCreateView caches the entry views, onActivityCreated fills in the badges, and a tap opens the
 * notification screen for that entry's type; nothing here fetches, stores or tracks counts.
 */
package com.norlara.yiqikan.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.activity.MsgNotificationActivity;

public class MsgNotification2Fragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from the host activity while the views are looked up; no code in this fragment reads
     * it.
     */
    private Context mContext;

    //关注、点赞、评论、@
    private TextView notification_follow_num, notification_praise_num, notification_comment_num, notification_at_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_notification2, container, false);
        // The badge views are found here so that setupView, which runs later in onActivityCreated,
        // can use them without null checks.
        findView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    private void findView(View view) {
        mContext = getActivity();
        RelativeLayout notification_follow = (RelativeLayout) view.findViewById(R.id.notification_follow);
        notification_follow.setOnClickListener(this);
        RelativeLayout notification_praise = (RelativeLayout) view.findViewById(R.id.notification_praise);
        notification_praise.setOnClickListener(this);
        RelativeLayout notification_comment = (RelativeLayout) view.findViewById(R.id.notification_comment);
        notification_comment.setOnClickListener(this);
        RelativeLayout notification_at = (RelativeLayout) view.findViewById(R.id.notification_at);
        notification_at.setOnClickListener(this);

        notification_follow_num = (TextView) view.findViewById(R.id.notification_follow_num);
        notification_praise_num = (TextView) view.findViewById(R.id.notification_praise_num);
        notification_comment_num = (TextView) view.findViewById(R.id.notification_comment_num);
        notification_at_num = (TextView) view.findViewById(R.id.notification_at_num);
    }

    private void setupView() {
        // The badges are fixed text and nothing in this fragment changes them afterwards.
        notification_follow_num.setText("0");
        notification_praise_num.setText("0");
        notification_comment_num.setText("0");
        notification_at_num.setText("0");
    }

    @Override
    public void onClick(View v) {
        // Each entry starts the activity with its type extra; unlike MessageNewFragment, no
        // counter is changed.
        if (v != null) {
            switch (v.getId()) {
                case R.id.notification_follow:
                    Intent intent1 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent1.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_FOLLOW");
                    startActivity(intent1);
                    break;
                case R.id.notification_praise:
                    Intent intent2 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent2.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_PRAISE");
                    startActivity(intent2);
                    break;
                case R.id.notification_comment:
                    Intent intent3 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent3.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_COMMENT");
                    startActivity(intent3);
                    break;
                case R.id.notification_at:
                    Intent intent4 = new Intent(getActivity(), MsgNotificationActivity.class);
                    intent4.putExtra("MSG_NOTIFICATION_TYPE", "MSG_NOTIFICATION_TYPE_AT");
                    startActivity(intent4);
                    break;
            }
        }
    }
}
