package com.welvelin.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for a Bluetooth label printer (the device), for the start: one printer named {@link #NAME} at
 * {@link #ADDRESS}, on Robolectric's Bluetooth shadows (installed by Start's @Config). Discovery finds it; each RFCOMM
 * socket to it gets a fresh link whose far end reads PrinterPort's command lines, prints them, saves each BITMAP page
 * as a PNG under target/printed/ and answers each page "OK\r\n". Any other address has nobody at the other end.
 * {@link #power} turns it off (the link drops, as ACL_DISCONNECTED tells the app) or on again.
 */
public class Printer extends Thread {
    public static final String NAME = "BY-360";
    public static final String ADDRESS = "00:11:22:33:36:00";
    private static final AtomicInteger pages = new AtomicInteger();
    private static volatile boolean on = true;
    private static volatile BluetoothSocket link;

    private final BluetoothSocket socket;
    private final Link end;

    private Printer(BluetoothSocket socket) {
        this.socket = socket;
        this.end = Shadow.extract(socket);
        setDaemon(true);
    }

    public static void power(boolean turnOn) throws IOException {
        on = turnOn;
        if (!turnOn) {
            if (link != null) {
                link.close();
            }
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device()));
        }
    }

    private static BluetoothDevice device() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(NAME);
        return device;
    }

    @Override
    public void run() {
        InputStream in = end.getOutputStreamSink();
        try {
            while (!socket.isConnected()) {
                Thread.sleep(20);
            }
            // The app's writing threads end between jobs, so the pipe is polled rather than read when empty.
            while (socket.isConnected()) {
                if (in.available() == 0) {
                    Thread.sleep(20);
                    continue;
                }
                String line = readLine(in);
                System.out.println("printer: " + line);
                if (line.startsWith("BITMAP ")) {
                    String[] size = line.split(" ");
                    File file = printPage(in, Integer.parseInt(size[1]), Integer.parseInt(size[2]));
                    System.out.println("printer: page " + file.getPath());
                    for (byte b : "OK\r\n".getBytes(StandardCharsets.US_ASCII)) {
                        end.replies.add(b & 0xff);
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            System.out.println("printer: link lost: " + e);
        }
    }

    /** Reads the page's rows (one bit a pixel, 1 = dark, high bit first) and saves them as a PNG. */
    private static File printPage(InputStream in, int width, int height) throws IOException {
        BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        int rowBytes = (width + 7) / 8;
        for (int y = 0; y < height; y++) {
            for (int i = 0; i < rowBytes; i++) {
                int bits = in.read();
                for (int x = i * 8; x < Math.min(width, i * 8 + 8); x++) {
                    page.setRGB(x, y, (bits & (0x80 >> (x & 7))) != 0 ? 0xff000000 : 0xffffffff);
                }
            }
        }
        File file = new File("target/printed/page-" + pages.incrementAndGet() + ".png");
        file.getParentFile().mkdirs();
        ImageIO.write(page, "png", file);
        return file;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                throw new IOException("closed");
            }
            line.write(b);
        }
        return line.toString("US-ASCII");
    }

    /** Discovery finds the printer while it is on, and ends a while later. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean startDiscovery() {
            super.startDiscovery();
            Handler main = new Handler(Looper.getMainLooper());
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (on && isDiscovering()) {
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                                .putExtra(BluetoothDevice.EXTRA_DEVICE, device()));
                    }
                }
            });
            main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDiscovering()) {
                        cancelDiscovery();
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                    }
                }
            }, 10000);
            return true;
        }
    }

    /** A fresh socket for each connection: the printer's, or one with nobody at the other end. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice real;

        @Implementation
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            if (on && ADDRESS.equals(real.getAddress())) {
                link = socket;
                new Printer(socket).start();
            } else {
                ((ShadowBluetoothSocket) Shadow.extract(socket)).setConnectException(new IOException("no answer"));
            }
            return socket;
        }
    }

    /**
     * The app's end of a link reads the printer's replies from a queue: a pipe would refuse them once the thread that
     * read the last reply has ended, and each print job reads on a thread of its own.
     */
    @Implements(BluetoothSocket.class)
    public static class Link extends ShadowBluetoothSocket {
        private final BlockingQueue<Integer> replies = new LinkedBlockingQueue<>();

        @Implementation
        protected InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int available() {
                    return replies.size();
                }

                @Override
                public int read() throws IOException {
                    try {
                        return replies.take();
                    } catch (InterruptedException e) {
                        throw new InterruptedIOException();
                    }
                }
            };
        }
    }
}
