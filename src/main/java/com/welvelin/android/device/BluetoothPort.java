package com.welvelin.android.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Serial (SPP) link to a Bluetooth printer: commands go out as raw bytes and the printer answers
 * each printed page with a short reply ("OK..."), which read() hands back.
 */
public class BluetoothPort {
    private static final String TAG = "BluetoothPort";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public volatile boolean isOpen = false;
    private BluetoothSocket mSocket;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    /**
     * Connects to the device with the given MAC address. BluetoothSocket.connect has no timeout of
     * its own, so a watchdog closes the socket when the link is not up within timeout ms, which
     * makes connect fail.
     */
    public boolean open(String address, int timeout) {
        close();
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket = socket;
            Thread watchdog = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(timeout);
                        if (!isOpen && !socket.isConnected()) {
                            socket.close();
                        }
                    } catch (InterruptedException | IOException e) {
                        // Interrupted once connect returned; nothing to do.
                    }
                }
            });
            watchdog.start();
            socket.connect();
            watchdog.interrupt();
            mInputStream = socket.getInputStream();
            mOutputStream = socket.getOutputStream();
            isOpen = true;
        } catch (Exception e) {
            Log.e(TAG, "open " + address + " failed", e);
            close();
        }
        return isOpen;
    }

    public boolean write(byte[] data) {
        if (!isOpen || data == null) {
            return false;
        }
        try {
            mOutputStream.write(data);
            mOutputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            return false;
        }
    }

    /**
     * Waits up to timeout ms for the printer's reply and returns its bytes, or null when none
     * came. A reply may arrive in pieces, so after the first bytes it waits briefly for the rest.
     */
    public byte[] read(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (isOpen && System.currentTimeMillis() < end) {
                if (mInputStream.available() > 0) {
                    Thread.sleep(50);
                    byte[] data = new byte[mInputStream.available()];
                    int len = mInputStream.read(data);
                    return len < 0 ? null : Arrays.copyOf(data, len);
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Also covers the port being closed from another thread while waiting.
            Log.e(TAG, "read failed", e);
        }
        return null;
    }

    public void close() {
        isOpen = false;
        try {
            if (mSocket != null) {
                // Closing the socket also closes its streams.
                mSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        mSocket = null;
        mInputStream = null;
        mOutputStream = null;
    }
}
