/*
 * Working replacement of the Easemob chat SDK's CmdMessageBody: the action of a command
 * (pass-through) message, which is sent but never shown as chat.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
