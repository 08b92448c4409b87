package com.norlara.yiqikan.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.ui.activity.ChatActivity;
import com.norlara.yiqikan.ui.adapter.ChatAllHistoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 私信：与各个用户的会话，最近聊过的在前；点一行进入与该用户的聊天
 */
public class MsgPersonalFragment extends Fragment {

    private ChatAllHistoryAdapter adapter;
    private List<EMConversation> conversationList = new ArrayList<EMConversation>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_personal, container, false);
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ChatAllHistoryAdapter(getActivity(), 1, conversationList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("userId", adapter.getItem(position).getUserName());
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    // 刷新会话列表
    public void refresh() {
        conversationList.clear();
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        synchronized (conversations) {
            for (EMConversation conversation : conversations.values()) {
                if (!conversation.isGroup() && conversation.getAllMessages().size() != 0) {
                    conversationList.add(conversation);
                }
            }
        }
        Collections.sort(conversationList, new Comparator<EMConversation>() {
            @Override
            public int compare(EMConversation con1, EMConversation con2) {
                return Long.compare(con2.getLastMessage().getMsgTime(), con1.getLastMessage().getMsgTime());
            }
        });
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
