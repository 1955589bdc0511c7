/*
 * Wraps a BTDevice list, keeping the very reference it was given.
 */
package com.welvelin.android.bean;

import com.welvelin.android.device.BTDevice;

import java.util.List;

public class DeviceModel {

    public List<BTDevice> list;

    public DeviceModel(List<BTDevice> list) {
        this.list = list;
    }

}
