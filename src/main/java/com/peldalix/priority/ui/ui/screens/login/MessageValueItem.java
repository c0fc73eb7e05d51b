/*
 * Plain mutable holder pairing a LocalizedMessages.Messages entry with a string value and an int
 * number; it has no logic, and its fields stay null, null and 0 until their setters run.
 */
package com.peldalix.priority.ui.ui.screens.login;

import com.peldalix.priority.network.data.LocalizedMessages;

public class MessageValueItem  {
    private LocalizedMessages.Messages message;
    private String value;
    private int num;

    public MessageValueItem() {
    }

    public void setMessage(LocalizedMessages.Messages message) {
        this.message = message;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocalizedMessages.Messages getMessage() {
        return message;
    }

    public String getValue() {
        return value;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
