/*
 * Robolectric tests of the guide screen. On first launch it shows three pager pages and records
 * "has_show_guide" in Remember. Its start button appears only on the last page, opens
 * LoginActivity and finishes the guide. With a signed-in user stored and the guide already shown,
 * it goes straight to HomeActivity instead. setUp reopens the static tap guards so performClick is
 * not dropped.
 */
package com.welvelin.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvelin.android.Backend;
import com.welvelin.android.R;
import com.welvelin.android.bean.UserInfo;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.ui.user.LoginActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.views.drawingsdk.utils.Remember;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Before
    public void setUp() {
        Backend.openTaps();
    }

    private static String nextScreen(Activity activity) {
        // getNextStartedActivity hands over the next recorded intent, so each call reads a
        // different one. When nothing was started it returns null, and this line throws.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void startShowsOnTheLastPageAndLeadsToLogin() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.centerViewPager);
        View start = guide.findViewById(R.id.tvStart);
        assertEquals(3, pager.getAdapter().getCount());
        // Building the screen alone sets the flag, before any page is turned.
        assertTrue(Remember.getBoolean("has_show_guide", false));
        assertEquals(View.GONE, start.getVisibility());

        // Index 2 is the last of the three pages, the only one that shows the start button.
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aStoredUserGoesHomeAndAShownGuideIsPassedOver() {
        UserInfo user = new UserInfo();
        user.token = "t";
        // Any non-null token makes isLogin true.
        CommonUtils.setUserInfo(user);
        // With both the flag and a signed-in user set, setup alone already starts the next screen.
        Remember.putBoolean("has_show_guide", true);

        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), nextScreen(guide));
        assertTrue(guide.isFinishing());
    }
}
