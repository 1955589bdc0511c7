package com.welvelin.android.bean;

/**
 * A printer that was linked once, as the link history keeps it: its name and Bluetooth address.
 */
public class RecordBean {

    private String name;
    private String address;

    public RecordBean(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
