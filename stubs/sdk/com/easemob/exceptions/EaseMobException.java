/*
 * Working replacement of the Easemob chat SDK's EaseMobException: a chat call that was refused.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
