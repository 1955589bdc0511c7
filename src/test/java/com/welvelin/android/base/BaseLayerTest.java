/*
 * Robolectric tests of app-wide helpers. The signed-in check depends on a stored user having a
 * token. A BaseEvent carrying a BadModel, posted on the default EventBus, toasts its message only
 * while an activity is resumed. A BaseEvent built with a string keeps that string as its message.
 * Folder and asset-path helpers create folders and resolve keys against GlobalConfig.BASE_URL.
 */
package com.welvelin.android.base;

import com.welvelin.android.GlobalConfig;
import com.welvelin.android.bean.BadModel;
import com.welvelin.android.bean.UserInfo;
import com.welvelin.android.ui.user.LoginActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    @Test
    public void aStoredUserIsSignedInOnlyWithAToken() {
        assertFalse(CommonUtils.isLogin());
        UserInfo user = new UserInfo();
        user.nickname = "Ann";
        CommonUtils.setUserInfo(user);
        // Storing a user with only a nickname still leaves the app signed out, because isLogin
        // needs the token.
        assertFalse(CommonUtils.isLogin());

        user.token = "abc";
        CommonUtils.setUserInfo(user);
        // The same object stored again, now with a token, counts as signed in.
        assertTrue(CommonUtils.isLogin());
        assertEquals("Ann", CommonUtils.getUserInfo().nickname);
    }

    @Test
    public void anHttpErrorEventShowsItsMessageOnTheScreenInFrontOnly() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Counting from the current toast total keeps the check apart from any toast LoginActivity
        // showed during setup.
        int toasts = ShadowToast.shownToastCount();
        BadModel error = new BadModel();
        error.message = "Unauthorized";
        EventBus.getDefault().post(new BaseEvent(20480, 0, error));
        assertEquals("Unauthorized", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // After pause, the same event must add no toast. The message is changed so that a stray
        // toast would show as text other than the last one.
        controller.pause();
        error.message = "again";
        EventBus.getDefault().post(new BaseEvent(20480, 0, error));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        controller.stop().destroy();
    }

    @Test
    public void aTextTravelsAsTheEventsMessage() {
        BaseEvent event = new BaseEvent(16389, 105, "/sdcard/book.xls");
        assertEquals("/sdcard/book.xls", event.message);
        // With a string payload the object slot stays null.
        assertEquals(null, event.object);
    }

    @Test
    public void foldersEndInASlashAndExistAndAssetsResolveOnTheBackend() {
        String folder = FileUtils.getFilePath("temp/print_cache");
        // getFilePath creates the folder as well as returning it with a trailing slash.
        assertTrue(folder.endsWith("/"));
        assertTrue(new File(folder).isDirectory());
        assertTrue(FileUtils.getExcelCachePath().startsWith(FileUtils.getAppFilesPath()));

        // A relative key gets BASE_URL + "/files/" in front. A full URL and an absolute file path
        // come back unchanged.
        assertEquals(GlobalConfig.BASE_URL + "/files/logos/a.png", CommonUtils.getAssetUri("logos/a.png"));
        assertEquals("http://host/a.png", CommonUtils.getAssetUri("http://host/a.png"));
        assertEquals("/sdcard/a.png", CommonUtils.getAssetUri("/sdcard/a.png"));
    }
}
