/*
 * Holds a server reply as a success flag plus its message text.
 */
package com.syvivia.common.model;

public class ServerMessage {
    public boolean IsSuccess;
    public String Message;

    public ServerMessage(boolean isSuccess, String message) {
        IsSuccess = isSuccess;
        Message = message;
    }
}
