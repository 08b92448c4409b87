package com.norlara.yiqikan.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norlara.yiqikan.R;
import com.norlara.yiqikan.data.network.ServerDataManager;
import com.norlara.yiqikan.ui.adapter.BlackListAdapter;
import com.norlara.yiqikan.ui.view.PinnedHeaderListView;
import com.norlara.yiqikan.utils.ServerDataUtil;

/**
 * 黑名单页：拉取黑名单（1102037），按昵称首字母分组显示；移除由 BlackListAdapter 完成（1102036）
 */
public class BlackListFragment extends ProgressFragment {

    private View mContentView;
    private PinnedHeaderListView pinnedHeaderListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        mContentView = inflater.inflate(R.layout.fragment_user_list, container, false);
        pinnedHeaderListView = (PinnedHeaderListView) mContentView.findViewById(R.id.listview);
        return super.onCreateView(inflater, container, state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setContentView(mContentView);
        setEmptyText("没有数据");
        setContentShown(false);
        fetchBlackList();
    }

    private void fetchBlackList() {
        final ServerDataManager sdm = ServerDataManager.getInstance(getActivity());
        sdm.fetchBlackList(new ServerDataManager.CallBack() {
            @Override
            public void onSucceed() {
                if (getActivity() == null) return;
                BlackListAdapter adapter = new BlackListAdapter(getActivity(), ServerDataUtil.list2MapList2(sdm.getBlackList()));
                pinnedHeaderListView.setAdapter(adapter);
                setContentShown(true);
                setContentEmpty(adapter.getCount() == 0);
            }

            @Override
            public void onFailed(String message) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "拉取数据失败：" + message, Toast.LENGTH_SHORT).show();
                setContentShown(true);
                setContentEmpty(true);
            }
        });
    }
}
