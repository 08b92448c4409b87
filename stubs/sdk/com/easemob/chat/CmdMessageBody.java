/*
 * Working replacement of the Easemob chat SDK's CmdMessageBody: the body of a command
 * (pass-through) message, which is sent but never kept or shown as chat.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public CmdMessageBody(String action) {
    }
}
