package com.welvelin.android.device;

import android.bluetooth.BluetoothDevice;

import com.welvelin.android.bean.RecordBean;

/**
 * A printer as the app keeps it: only name and MAC address, so it can be stored with Remember and
 * rebuilt from a database record. A device made with the empty constructor has no address and
 * stands for "no printer linked".
 */
public class BTDevice {
    private String name;
    private String address;

    public BTDevice() {
    }

    public BTDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public static BTDevice toBTDevice(BluetoothDevice device) {
        return new BTDevice(device.getName(), device.getAddress());
    }

    public static BTDevice toBTDevice(RecordBean record) {
        return new BTDevice(record.getName(), record.getAddress());
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
