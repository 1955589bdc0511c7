package com.welvelin.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.socks.library.KLog;
import com.welvelin.android.App;
import com.welvelin.android.GlobalConfig;
import com.welvelin.android.bean.UserInfo;
import com.welvelin.android.views.drawingsdk.utils.Remember;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The signed-in user, date/time formats of the time element, asset URLs and image files.
 */
public class CommonUtils {

    /**
     * Date formats of the time element; the format dialog offers entries 1 to 11, new elements
     * start with entry 0.
     */
    public static final String[] dataFormat = {
            "yyyy-MM-dd",
            "yyyy/MM/dd",
            "yyyy.MM.dd",
            "yyyy年MM月dd日",
            "yyyy-MM",
            "yyyy年MM月",
            "MM-dd",
            "MM/dd",
            "MM月dd日",
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "dd.MM.yyyy"
    };

    /**
     * Time formats of the time element; the dialog offers entries 1 to 3, new elements start with
     * entry 0.
     */
    public static final String[] timeFormat = {
            "HH:mm:ss",
            "HH:mm",
            "hh:mm:ss a",
            "hh:mm a"
    };

    private static final String USER_INFO = "user_info";

    public static void setUserInfo(UserInfo userInfo) {
        Remember.putObject(USER_INFO, userInfo);
    }

    public static UserInfo getUserInfo() {
        return Remember.getObject(USER_INFO, UserInfo.class);
    }

    /**
     * Signed in means a stored user that has a token.
     */
    public static boolean isLogin() {
        UserInfo userInfo = getUserInfo();
        return userInfo != null && !TextUtils.isEmpty(userInfo.token);
    }

    /**
     * The time in the given format; an empty format (the part left out) gives "".
     */
    public static String getTimeStr(String format, long time) {
        if (TextUtils.isEmpty(format)) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(time));
    }

    public static String getTimeStr(long time) {
        return getTimeStr("yyyy-MM-dd HH:mm", time);
    }

    /**
     * The language the app shows, sent as Accept-Language so the backend answers in it.
     */
    public static String getAppLanguageName() {
        return App.getAppResources().getConfiguration().locale.getLanguage();
    }

    /**
     * The URL of a file stored on the backend under key. Full URLs and local paths are returned
     * as they are.
     */
    public static String getAssetUri(String key) {
        if (TextUtils.isEmpty(key) || key.startsWith("http://") || key.startsWith("https://") || key.startsWith("/")) {
            return key;
        }
        return GlobalConfig.BASE_URL + "/files/" + key;
    }

    /**
     * The local file that saveImage writes for uri.
     */
    public static String getSaveImage(String uri) {
        return FileUtils.getFilePath("images") + FileUtils.getMd5(uri) + ".png";
    }

    /**
     * Keeps a loaded image as a PNG file, so an element can draw it from disk later.
     */
    public static void saveImage(Drawable drawable, String uri) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            if (w <= 0 || h <= 0) {
                return;
            }
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
        }
        saveBitmap(bitmap, new File(getSaveImage(uri)), Bitmap.CompressFormat.PNG);
    }

    /**
     * Renders the view with its background pictures onto white (JPEG has no transparency) and
     * saves it to file.
     */
    public static void saveAndBg(Context context, View view, File file) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
    }

    public static void saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (Exception e) {
            KLog.e("saveBitmap -> ", e);
        }
    }

    /**
     * Whether a point in window coordinates (a touch in Activity.dispatchTouchEvent) falls on
     * the view.
     */
    public static boolean isPointInViewArea(float[] coords, View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return coords[0] >= location[0] && coords[0] <= location[0] + view.getWidth()
                && coords[1] >= location[1] && coords[1] <= location[1] + view.getHeight();
    }
}
