package com.norlara.yiqikan.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.norlara.yiqikan.R;
import com.norlara.yiqikan.easemob.utils.UserUtils;
import com.norlara.yiqikan.ui.view.CircleImageView;
import com.norlara.yiqikan.utils.RelativeDateFormat;

import java.util.Date;
import java.util.List;

/**
 * 会话列表：对方的头像和昵称、最后一条消息、它的时间和未读数
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    private LayoutInflater inflater;

    public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_chat_history, parent, false);
            holder = new ViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.unreadNum = (TextView) convertView.findViewById(R.id.unread_msg_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EMConversation conversation = getItem(position);
        UserUtils.setUserAvatarNick(getContext(), conversation.getUserName(), holder.avatar, holder.name);

        if (conversation.getUnreadMsgCount() > 0) {
            holder.unreadNum.setText(String.valueOf(conversation.getUnreadMsgCount()));
            holder.unreadNum.setVisibility(View.VISIBLE);
        } else {
            holder.unreadNum.setVisibility(View.INVISIBLE);
        }

        // 列表只含有消息的会话
        EMMessage lastMessage = conversation.getLastMessage();
        holder.message.setText(((TextMessageBody) lastMessage.getBody()).getMessage());
        holder.time.setText(RelativeDateFormat.format(new Date(lastMessage.getMsgTime())));
        return convertView;
    }

    private static class ViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unreadNum;
    }
}
