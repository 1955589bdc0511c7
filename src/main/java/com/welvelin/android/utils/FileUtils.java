package com.welvelin.android.utils;

import android.content.Context;

import com.socks.library.KLog;
import com.welvelin.android.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * The app's folders (temp, images, fonts, ...) under its own storage, and plain file helpers.
 * Every folder path ends with "/" so callers append file names directly.
 */
public class FileUtils {

    /**
     * The app's files folder on external storage, or internal storage when there is none.
     */
    public static String getAppFilesPath() {
        Context context = App.getAppContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * The folder (may be nested, e.g. "temp/print_cache") under the app's files, created on demand.
     */
    public static String getFilePath(String folder) {
        File dir = new File(getAppFilesPath() + folder);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Where spreadsheets opened from other apps are copied.
     */
    public static String getExcelCachePath() {
        return getFilePath("excel");
    }

    /**
     * Creates the folders the app needs up front. They all live under getAppFilesPath, whatever
     * name the caller gives the set.
     */
    public static void createMustFolder(Context context, String root, String[] folders) {
        for (String folder : folders) {
            getFilePath(folder);
        }
    }

    public static boolean copyFiles(String fromPath, String toPath, boolean overwrite) {
        File to = new File(toPath);
        if (to.exists() && !overwrite) {
            return false;
        }
        to.getParentFile().mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            KLog.e("copyFiles -> ", e);
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    /**
     * Total size in bytes of the files under a folder (or of one file).
     */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /**
     * Lower-case hex MD5 of the text; used to name cached and uploaded files.
     */
    public static String getMd5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The extension after the last dot of the file name, without the dot; "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
