package com.welvelin.android.base;

/**
 * The one EventBus event of the app. type names the subject (2439 Bluetooth, 16385 print, 20480
 * HTTP error, ...), key the step within it; a text travels in message, anything else in object.
 */
public class BaseEvent<T> {

    public int type;
    public int key;
    public String message;
    public T object;

    public BaseEvent(int type, int key) {
        this.type = type;
        this.key = key;
    }

    /**
     * Posters use the raw type, so a String argument picks this constructor over the T one.
     */
    public BaseEvent(int type, int key, String message) {
        this.type = type;
        this.key = key;
        this.message = message;
    }

    public BaseEvent(int type, int key, T object) {
        this.type = type;
        this.key = key;
        this.object = object;
    }
}
