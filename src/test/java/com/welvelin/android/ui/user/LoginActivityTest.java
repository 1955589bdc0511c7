/*
 * Robolectric tests of LoginActivity against the test Backend. Each test builds a fresh login
 * screen after Backend.start(), and tearDown destroys it. They cover the SMS path: sending a code
 * and seeing the countdown, logging in with the issued code, and the server's refusal of a wrong
 * one. They also cover third-party sign-in: a tap that ends on HomeActivity with a stored user.
 * The auth listener is called directly to check that a refused sign-in leaves nothing for the
 * next. Success is read from CommonUtils' stored user and from the started HomeActivity intent.
 */
package com.welvelin.android.ui.user;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.welvelin.android.Backend;
import com.welvelin.android.R;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.utils.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() {
        Backend.start();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    /** EventBus outlives a test: a screen left alive would still answer its events. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private TextView view(int id) {
        return login.findViewById(id);
    }

    /** A tap; ButterKnife drops taps until the main thread has run once after the last one. */
    private void tap(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for a started activity without taking it from the queue, so the test can still read
     * it.
     */
    private void waitForNextScreen() throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
    }

    private void sendCode(String phone) throws Exception {
        // Sets the phone number before the tap, since the activity reads the field then.
        view(R.id.edtPhoneNum).setText(phone);
        tap(R.id.tvSendPhoneCode);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The send button turning disabled marks the server's acceptance and the start of
                // the countdown.
                return !view(R.id.tvSendPhoneCode).isEnabled();
            }
        });
    }

    @Test
    public void smsCodeNeedsAPhoneThenCountsDown() throws Exception {
        // With the phone field still empty, the tap is turned down by a toast and nothing is sent.
        tap(R.id.tvSendPhoneCode);
        assertEquals(login.getString(R.string.phone_number_empty_tips), ShadowToast.getTextOfLatestToast());

        sendCode("13800000001");
        assertNotNull(Backend.smsCode("13800000001"));
        // During the countdown the button's label ends in "s".
        assertTrue(view(R.id.tvSendPhoneCode).getText().toString().endsWith("s"));
    }

    @Test
    public void phoneLoginStoresTheUserAndGoesHome() throws Exception {
        sendCode("13800000002");
        // The code the backend issued for this number, so the login must succeed.
        view(R.id.edtPhoneCode).setText(Backend.smsCode("13800000002"));
        tap(R.id.tvLoginBySMS);
        waitForNextScreen();

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CommonUtils.isLogin());
        // A successful login stores the user, starts HomeActivity and finishes the login screen.
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        sendCode("13800000003");
        // Always differs from the issued code: "000000" unless that was the code issued, then
        // "111111".
        view(R.id.edtPhoneCode).setText("000000".equals(Backend.smsCode("13800000003")) ? "111111" : "000000");
        tap(R.id.tvLoginBySMS);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });

        // The server's own message is shown; the test only needs it to mention "code".
        assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("code"));
        assertFalse(CommonUtils.isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void thirdPartySignInStoresTheUserAndGoesHome() throws Exception {
        // This option finishes sign-in with no user input in the test; the result is a stored user
        // with a non-empty openid.
        tap(R.id.llLoginByWX);
        waitForNextScreen();

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(CommonUtils.isLogin());
        assertFalse(CommonUtils.getUserInfo().openid.isEmpty());
    }

    /** J4: after a sign-in the backend refused, another platform's sign-in carries nothing of the first. */
    @Test
    public void aSecondSignInAfterAFailedOneSendsOnlyItsOwnProfile() throws Exception {
        Map<String, String> first = new HashMap<>();
        first.put("name", "First");
        first.put("city", "Hangzhou");
        // The first profile has no "id", and the backend refuses it, which the awaited toast
        // marks.
        login.umAuthListener.onComplete(SHARE_MEDIA.QQ, 2, first);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertFalse(CommonUtils.isLogin());

        Map<String, String> second = new HashMap<>();
        second.put("id", "2001");
        second.put("name", "Second");
        login.umAuthListener.onComplete(SHARE_MEDIA.FACEBOOK, 2, second);
        waitForNextScreen();
        // The openid joins the platform constant's name with the id; nickname comes from "name",
        // and city stays null because only the first profile held one.
        assertEquals("FACEBOOK2001", CommonUtils.getUserInfo().openid);
        assertEquals("Second", CommonUtils.getUserInfo().nickname);
        assertNull(CommonUtils.getUserInfo().city);
    }

    @Test
    public void googleSignInWithoutPlayServicesOffersTheirDialog() {
        tap(R.id.llLoginByGoogle);

        // No sign-in or next screen follows the tap, only a dialog left showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertFalse(CommonUtils.isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
