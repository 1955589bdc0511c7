/*
 * Stand-in for the printer maker's SDK (it builds the byte commands for the label printer). This
 * one builds commands in a plain text form that a printer stand-in can read back:
 *
 *   every command is one ASCII line "NAME arg ...\n":
 *     DENSITY a b       setDensity(a, b)
 *     SPEED a b         setSpeed(a, b)
 *     PAPERTYPE a b     setPaperType(a, b)
 *     START             startPrintjob()
 *     STOP              stopPrintjob()
 *     ADJUST a b        adjustPosition(a, b)
 *     ADJUSTAUTO a      adjustPositionAuto(a)
 *     LOCATION a b      printerLocation(a, b)
 *     BITMAP w h        printBitmap(bitmap); the line is followed by h rows of (w + 7) / 8 bytes,
 *                       one bit per pixel, leftmost pixel in the high bit, 1 = dark (luminance
 *                       below 128 on an opaque pixel), 0 = light or transparent.
 */
package com.welvelin.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

public class PrinterPort {

    private static byte[] line(String text) {
        return (text + "\n").getBytes(Charset.forName("US-ASCII"));
    }

    public byte[] setDensity(int a, int b) {
        return line("DENSITY " + a + " " + b);
    }

    public byte[] setSpeed(int a, int b) {
        return line("SPEED " + a + " " + b);
    }

    public byte[] setPaperType(int a, int b) {
        return line("PAPERTYPE " + a + " " + b);
    }

    public byte[] startPrintjob() {
        return line("START");
    }

    public byte[] stopPrintjob() {
        return line("STOP");
    }

    public byte[] adjustPosition(int a, int b) {
        return line("ADJUST " + a + " " + b);
    }

    public byte[] adjustPositionAuto(int a) {
        return line("ADJUSTAUTO " + a);
    }

    public byte[] printerLocation(int a, int b) {
        return line("LOCATION " + a + " " + b);
    }

    public byte[] printBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int rowBytes = (w + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = line("BITMAP " + w + " " + h);
        out.write(header, 0, header.length);
        int[] pixels = new int[w];
        byte[] row = new byte[rowBytes];
        for (int y = 0; y < h; y++) {
            bitmap.getPixels(pixels, 0, w, 0, y, w, 1);
            Arrays.fill(row, (byte) 0);
            for (int x = 0; x < w; x++) {
                int p = pixels[x];
                int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
                if (Color.alpha(p) >= 128 && luminance < 128) {
                    row[x >> 3] |= (byte) (0x80 >> (x & 7));
                }
            }
            out.write(row, 0, rowBytes);
        }
        return out.toByteArray();
    }
}
