package com.zy.timetoolsgp;

/**
 * EventBus payload: a code that says what happened and optional data for it.
 */
public class MessageEvent {
    private final int code;
    private final Object data;

    public MessageEvent(int code) {
        this(code, null);
    }

    public MessageEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
