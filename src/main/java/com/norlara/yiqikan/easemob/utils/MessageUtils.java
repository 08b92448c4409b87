/*
 * Builds and sends single-chat CMD (pass-through command) messages through the chat SDK's
 * EMChatManager. sendAtNotification and the one-argument overload both end in the three-argument
 * sendCNDMessage, with the notification action and no payload. That method can attach a JSON
 * payload as a string attribute, so a receiver must read that attribute and parse it back itself.
 * Sending is asynchronous and the outcome is only logged.
 */
package com.norlara.yiqikan.easemob.utils;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 发送消息工具类
 */
public class MessageUtils {

    public static final String TAG = MessageUtils.class.getSimpleName();
    /**
     * Action strings carried in the CmdMessageBody, which the receiving side can compare to tell
     * one kind of command from another.
     */
    public static final String CMD_MESSAGE_ACTION_NOTIFICATION = "CMD_MESSAGE_ACTION_NOTIFICATION";
    public static final String CMD_MESSAGE_ACTION_NICKNAME_PHOTO = "CMD_MESSAGE_ACTION_NICKNAME_PHOTO";

    public static final String CMD_MESSAGE_ATTRIBUTE_KEY_PHOTO = "CMD_MESSAGE_ATTRIBUTE_KEY_PHOTO";
    public static final String CMD_MESSAGE_ATTRIBUTE_KEY_NICKNAME = "CMD_MESSAGE_ATTRIBUTE_KEY_NICKNAME";

    /**
     * Attribute name under which the optional payload is stored as a JSON string.
     */
    public static final String ATTRIBUTE_KEY = "jsonObject";

    /**
     * 发送@消息通知
     *
     * @param atList
     */
    public static void sendAtNotification(HashMap<String, String> atList) {

        // Sends one separate message per map key and ignores the values; an empty map sends
        // nothing.
        for (Map.Entry mapEntiry : atList.entrySet()) {

            String username = (String) mapEntiry.getKey();
            sendCNDMessage(username, CMD_MESSAGE_ACTION_NOTIFICATION, null);
        }
    }

    /**
     * 发送CMD命令透传消息
     *
     * @param toUsername
     */
    public static void sendCNDMessage(String toUsername) {
        sendCNDMessage(toUsername, CMD_MESSAGE_ACTION_NOTIFICATION, null);
    }

    /**
     * 发送CMD命令透传消息
     *
     * @param toUsername
     * @param action
     */
    public static void sendCNDMessage(String toUsername, String action,
                                      JSONObject jsonObject) {

        // 创建一条cmd消息， 只有 CmdMessageBody
        EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        // Single-chat type, so toUsername must be a user's name rather than a group id.
        cmdMsg.setChatType(EMMessage.ChatType.Chat);

        CmdMessageBody cmdBody = new CmdMessageBody(action);

        // Sets the recipient of the message.
        cmdMsg.setReceipt(toUsername);

        // 后台透传参数
        if (jsonObject != null) {
            // The payload travels as text via toString(), not as a JSON object; a null payload
            // leaves the attribute out entirely.
            cmdMsg.setAttribute(ATTRIBUTE_KEY, jsonObject.toString());
        }

        // 增加附带参数
        cmdMsg.addBody(cmdBody);

        // 发送消息
        EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {//发送消息

            // All three callbacks only log, so the caller never learns whether delivery succeeded;
            // the method returns before the send completes.
            @Override
            public void onSuccess() {

                Log.d("tjq", TAG + "---sendCNDMessage---onSuccess");
            }

            @Override
            public void onError(int i, String s) {
                Log.d("tjq", TAG + "---sendCNDMessage---onError");
            }

            @Override
            public void onProgress(int i, String s) {
                Log.d("tjq", TAG + "---sendCNDMessage---onProgress");
            }
        });
    }
}
