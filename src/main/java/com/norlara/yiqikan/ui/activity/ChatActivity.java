package com.norlara.yiqikan.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.easemob.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页：与一个用户（"userId"）的会话，或与一个群、聊天室（"groupId"，"chatType" 2/3）的会话
 */
public class ChatActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;

    private TextView title;
    private ListView listView;
    private EditText mEditTextContent;
    private Button buttonSend;

    private int chatType;
    private String toChatUsername;
    private EMConversation conversation;
    private List<EMMessage> messages = new ArrayList<EMMessage>();
    private MessageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        findView();
        initData();
        setupView();
    }

    @Override
    public void findView() {
        title = (TextView) findViewById(R.id.title_name);
        listView = (ListView) findViewById(R.id.listview);
        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        buttonSend = (Button) findViewById(R.id.btn_send);
    }

    @Override
    public void initData() {
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        if (chatType == CHATTYPE_SINGLE) {
            toChatUsername = getIntent().getStringExtra("userId");
            // 先显示对方的id，取到昵称后换成昵称
            UserUtils.setUserNick(toChatUsername, title);
        } else {
            toChatUsername = getIntent().getStringExtra("groupId");
            title.setText(toChatUsername);
        }
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        // 打开会话即为已读
        conversation.markAllMessagesAsRead();
        messages = conversation.getAllMessages();
    }

    @Override
    public void setupView() {
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount() - 1);
        buttonSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                String content = mEditTextContent.getText().toString();
                if (!TextUtils.isEmpty(content.trim())) {
                    sendText(content);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送文本消息
     */
    private void sendText(String content) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        message.addBody(new TextMessageBody(content));
        message.setReceipt(toChatUsername);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mEditTextContent.setText("");
                        messages = conversation.getAllMessages();
                        adapter.notifyDataSetChanged();
                        listView.setSelection(adapter.getCount() - 1);
                    }
                });
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivity.this, "发送失败：" + error, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 消息列表：发送者的昵称和内容
     */
    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatActivity.this).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            EMMessage message = getItem(position);
            UserUtils.setUserNick(message.getFrom(), (TextView) convertView.findViewById(android.R.id.text1));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(((TextMessageBody) message.getBody()).getMessage());
            return convertView;
        }
    }
}
