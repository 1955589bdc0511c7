/*
 * Robolectric tests of the template screens against the test Backend: the library with its "mine"
 * and category pages, a sub-category's list, the cards' fork, lock, delete, edit and detail
 * actions, and TemplateDetailActivity. Every activity is opened through start(), which records its
 * controller, so tearDown destroys all of them. Server state is set up directly over HTTP with
 * OkHttp and Gson. call() sends the signed-in user's token, and fork() and mine() change and read
 * a user's templates outside the app. The UI is then checked through helpers. They wait for lists
 * to fill and lay out, tap rows as real touches and answer confirmation dialogs. They also catch
 * the next started activity.
 */
package com.welvelin.android.ui.template;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvelin.android.Backend;
import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.bean.TemplateCate;
import com.welvelin.android.bean.TemplateInfo;
import com.welvelin.android.bean.UserInfo;
import com.welvelin.android.bean.WebTemplate;
import com.welvelin.android.ui.drawing.DrawTemplateActivity;
import com.welvelin.android.ui.drawing.TemplateDetailActivity;
import com.welvelin.android.views.drawingsdk.stick.StickerView;
import com.welvelin.android.views.drawingsdk.utils.Remember;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The template library, its lists and cards, and the detail screen (J12–J17). */
@RunWith(RobolectricTestRunner.class)
public class TemplateScreensTest {
    /**
     * Every controller created in a test, whatever its activity type, so all are torn down
     * together.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        // Called before each test, ahead of any sign-in or screen.
        Backend.start();
    }

    /** EventBus outlives a test: a screen left alive would still answer its events. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    private static void tap(Activity activity, int id) {
        // Opens the shared tap guards first, so a tap is not dropped because an earlier one left
        // them shut.
        Backend.openTaps();
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the newest AlertDialog showing (a loading dialog may have come after it). */
    private static void answer(final int button) throws Exception {
        // A one-element array lets the anonymous Callable hand the found dialog back out.
        final AlertDialog[] confirm = new AlertDialog[1];
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Shown dialogs come in showing order, so the loop ends on the newest AlertDialog
                // still showing, skipping any other kind of dialog shown after it.
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof AlertDialog && dialog.isShowing()) {
                        confirm[0] = (AlertDialog) dialog;
                    }
                }
                return confirm[0] != null;
            }
        });
        // getButton takes the DialogInterface button constant, such as BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        confirm[0].getButton(button).performClick();
    }

    /** The list once its adapter holds count rows and the rows are laid out. */
    static RecyclerView rows(final RecyclerView list, final int count) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts must match: the adapter can already hold the rows before they are
                // laid out as children, and findViewHolderForAdapterPosition needs the laid-out
                // ones.
                return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
            }
        });
        return list;
    }

    /** The list on the library's current page (Robolectric draws no frames, so the pager's scroll stays put). */
    private static RecyclerView page(TemplateActivity library) {
        ViewPager pager = library.findViewById(R.id.viewpager);
        // The fragment at the pager's current index is taken as the page; its root view is
        // expected to be the RecyclerView.
        return (RecyclerView) library.fragments.get(pager.getCurrentItem()).getView();
    }

    /** A finger tap (down, up) on view childId (0: the row) of row position, dispatched to the list as a touch is. */
    static void tapRow(RecyclerView list, int position, int childId) {
        // The position must already be laid out, or findViewHolderForAdapterPosition returns null.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        View target = childId == 0 ? row : row.findViewById(childId);
        Rect rect = new Rect();
        target.getDrawingRect(rect);
        // The target's own rectangle is moved into the list's coordinates, so the touch lands on
        // the target's centre as the list sees it.
        list.offsetDescendantRectToMyCoords(target, rect);
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and point, a tap with no movement, sent through the
            // list so its touch handling sees it like a real finger.
            MotionEvent event = MotionEvent.obtain(time, time, action, rect.exactCenterX(), rect.exactCenterY(), 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // Time passes before the next tap, or the list's gesture detector would take two as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
    }

    static Intent nextStarted(final Activity activity) throws Exception {
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only peeks while waiting, so the intent stays queued until
                // getNextStartedActivity takes it below.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    private static okhttp3.Response call(UserInfo user, String path, RequestBody post) throws Exception {
        // The token header carries the user's session; the path is appended to the app's base URL.
        Request.Builder request = new Request.Builder().url(GlobalConfig.BASE_URL + path).header("token", user.token);
        // A null body makes a GET; otherwise the body is POSTed.
        return new OkHttpClient().newCall(post == null ? request.build() : request.post(post).build()).execute();
    }

    private static TemplateInfo fork(UserInfo user, String templateId) throws Exception {
        // The fork response body is read as one TemplateInfo, whose template_id names the user's
        // copy.
        return new Gson().fromJson(call(user, "/api/template/fork?template_id=" + templateId, null).body().string(),
                TemplateInfo.class);
    }

    private static List<TemplateInfo> mine(UserInfo user) throws Exception {
        // The TypeToken keeps the element type, so Gson builds a list of TemplateInfo and not of
        // untyped maps.
        return new Gson().fromJson(call(user, "/api/template/mine", null).body().string(),
                new TypeToken<List<TemplateInfo>>() { }.getType());
    }

    private static int imageOf(View card, int id) {
        // Compares images by the drawable resource they came from, as Robolectric records it.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The template list of one sub-category, as the library opens it. */
    private RecyclerView publicList(String cateId, String name, int count) throws Exception {
        // The extra is built as the library builds it, with just an id and a name, so the list
        // screen needs nothing else.
        TemplateCate.SonsBean son = new TemplateCate.SonsBean();
        son.cate_id = cateId;
        son.name = name;
        Activity list = open(TemplateListActivity.class,
                new Intent().setClassName("com.welvelin.android", TemplateListActivity.class.getName()).putExtra("extra_mdoel", son));
        // The toolbar sits in the window's decor view; its title must be the sub-category name.
        assertEquals(name, text(list.getWindow().getDecorView(), R.id.toolbarTitle));
        return rows((RecyclerView) list.findViewById(R.id.recyclerView), count);
    }

    /** The library, once the server's categories gave it its pages. */
    private ActivityController<TemplateActivity> library() throws Exception {
        final ActivityController<TemplateActivity> library = start(TemplateActivity.class, null);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The pager has no adapter until the categories arrive, so its adapter stands for
                // the pages being ready.
                return ((ViewPager) library.get().findViewById(R.id.viewpager)).getAdapter() != null;
            }
        });
        return library;
    }

    /** J12 */
    @Test
    public void libraryShowsMineThenACategoryTabWhoseSubCategoryOpensItsList() throws Exception {
        Backend.signIn("13900001201");
        TemplateActivity library = library().get();
        ViewGroup tabs = (ViewGroup) ((MagicIndicator) library.findViewById(R.id.magicIndicator)).getChildAt(0);
        // Four tabs: "mine" comes first, and the category under test sits at index 2.
        assertEquals(4, tabs.getChildCount());
        assertEquals(library.getString(R.string.my), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Office", ((TextView) tabs.getChildAt(2)).getText().toString());

        // Tapping a tab moves the pager to that index; idling lets the switch run before the page
        // is read.
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) library.findViewById(R.id.viewpager)).getCurrentItem());
        // The category page lists its sub-categories, here two.
        RecyclerView subs = rows(page(library), 2);
        assertEquals("Folders", text(subs.findViewHolderForAdapterPosition(1).itemView, R.id.tvTitle));

        // Childid 0 taps the whole row, opening that sub-category's template list with its id in
        // the extra.
        tapRow(subs, 1, 0);
        Intent started = nextStarted(library);
        assertEquals(TemplateListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("22", ((TemplateCate.SonsBean) started.getSerializableExtra("extra_mdoel")).cate_id);
    }

    /** J13, J14 */
    @Test
    public void aSubCategoryListsItsCardsAndAForkShowsUpInMine() throws Exception {
        Backend.signIn("13900001301");
        ActivityController<TemplateActivity> library = library();
        // A new user's "mine" page is empty at first.
        rows(page(library.get()), 0);
        // Paused while the list screen is in front, as it would be underneath it on a device;
        // resumed after the fork.
        library.pause();

        final RecyclerView list = publicList("11", "Price tags", 1);
        final View card = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Price tag", text(card, R.id.tvTitle));
        assertEquals("40 × 30", text(card, R.id.tvSize));
        // A public card shows the public action bar and hides the owner's one.
        assertEquals(View.VISIBLE, card.findViewById(R.id.llAction).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.llMyAction).getVisibility());
        assertEquals(R.drawable.icon_lock_unselected, imageOf(card, R.id.ivLock));
        assertEquals(R.drawable.icon_collection_unselected, imageOf(card, R.id.ivFork));
        // The preview image arrives later; waiting until it is a bitmap keeps its load from
        // running past the test.
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) card.findViewById(R.id.ivPreView)).getDrawable() instanceof BitmapDrawable;
            }
        });

        // Tapping the fork icon copies the template to the user; the icon turning selected marks
        // the server's answer.
        tapRow(list, 0, R.id.ivFork);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return imageOf(list.findViewHolderForAdapterPosition(0).itemView, R.id.ivFork)
                        == R.drawable.icon_collection_selected;
            }
        });
        library.resume();
        // After the resume, "mine" lists the forked copy as its one card.
        assertEquals("Price tag", text(rows(page(library.get()), 1).getChildAt(0), R.id.tvTitle));
    }

    /** J15 */
    @Test
    public void deletingMineAsksFirstAndRemovesTheCardOnlyOnOk() throws Exception {
        UserInfo user = Backend.signIn("13900001501");
        // Two copies made over HTTP before the library opens, so "mine" starts with two cards.
        fork(user, "1001");
        fork(user, "1002");
        TemplateActivity library = library().get();
        RecyclerView list = rows(page(library), 2);
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        // A card of one's own swaps in the owner's actions in place of the public ones.
        assertEquals(View.VISIBLE, card.findViewById(R.id.llMyAction).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.llAction).getVisibility());

        tapRow(list, 0, R.id.ivDel);
        // Cancelling the confirmation deletes nothing; the server still lists both.
        answer(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, mine(user).size());

        tapRow(list, 0, R.id.ivDel);
        // Confirming removes one card from the page and one template from the server.
        answer(DialogInterface.BUTTON_POSITIVE);
        rows(page(library), 1);
        assertEquals(1, mine(user).size());
    }

    /** J16, J17 (a locked one) */
    @Test
    public void editingMineOpensTheEditorAndALockedOneRefusesItsDetail() throws Exception {
        UserInfo user = Backend.signIn("13900001601");
        String own = fork(user, "1003").template_id;
        // A second template of one's own, created locked; its response is closed unread.
        call(user, "/api/template/create", RequestBody.create(MediaType.parse("application/json"),
                "{\"name\":\"Sealed\",\"public\":0,\"data\":{\"width\":40,\"height\":30,\"locked\":true}}")).close();
        TemplateActivity library = library().get();
        RecyclerView list = rows(page(library), 2);
        // Card order is not fixed, so the locked card's index is found by its title and the other
        // card is 1 - locked.
        int locked = "Sealed".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvTitle)) ? 0 : 1;
        assertEquals(R.drawable.icon_lock_selected, imageOf(list.findViewHolderForAdapterPosition(locked).itemView, R.id.ivLock));

        // A locked card's detail is refused with a toast, and no screen starts.
        tapRow(list, locked, R.id.ivMore);
        assertEquals(library.getString(R.string.can_not_edit), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(library).getNextStartedActivity());

        tapRow(list, 1 - locked, R.id.ivEdit);
        Intent editor = nextStarted(library);
        assertEquals(DrawTemplateActivity.class.getName(), editor.getComponent().getClassName());
        // Editing one's own card opens the editor with the boolean extra set, and the chosen
        // template is stored under "json" in Remember.
        assertTrue(editor.getBooleanExtra("extra_key", false));
        assertEquals(own, Remember.getObject("json", WebTemplate.class).template_id);
    }

    /** J17 (mine) */
    @Test
    public void deletingMineFromItsDetailClosesItAndMineReloads() throws Exception {
        fork(Backend.signIn("13900001702"), "1004");
        ActivityController<TemplateActivity> library = library();
        // "Mine" holds the one fork, whose more button gives the intent for its detail screen.
        tapRow(rows(page(library.get()), 1), 0, R.id.ivMore);
        Intent started = nextStarted(library.get());
        library.pause();

        // The detail screen is opened from the intent the library started, so it receives the same
        // extras.
        final TemplateDetailActivity detail = open(TemplateDetailActivity.class, started);
        tap(detail, R.id.ivDel);
        answer(DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        library.resume();
        // After the resume, "mine" is empty again.
        rows(page(library.get()), 0);
    }

    /** J17 */
    @Test
    public void detailShowsAReadOnlyPreviewThatEditsAndDeletesOnlyWhatIsMine() throws Exception {
        UserInfo user = Backend.signIn("13900001701");
        // A public sub-category with one card, which is not this user's.
        RecyclerView list = publicList("21", "Asset tags", 1);
        tapRow(list, 0, R.id.ivMore);
        // The row's context is the list activity, which started the detail screen.
        Intent started = nextStarted((Activity) list.getContext());
        assertEquals(TemplateDetailActivity.class.getName(), started.getComponent().getClassName());

        final TemplateDetailActivity detail = open(TemplateDetailActivity.class, started);
        final StickerView canvas = detail.findViewById(R.id.stickerSeriesView);
        // The detail screen shows the template stored under "json"; its stickers are expected to
        // match that template's items one for one.
        final WebTemplate shown = Remember.getObject("json", WebTemplate.class);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return canvas.getStickers().size() == shown.data.items.size();
            }
        });
        // The preview is locked, so it cannot be edited on this screen.
        assertTrue(canvas.isLocked());
        assertTrue(text(detail.getWindow().getDecorView(), R.id.tvDetail).startsWith(
                detail.getString(R.string.label_name_append, shown.name)));

        tap(detail, R.id.ivEdit);
        Intent editor = shadowOf(detail).getNextStartedActivity();
        assertEquals(DrawTemplateActivity.class.getName(), editor.getComponent().getClassName());
        // Edit opens the editor with the public template, id 1003, stored as the one to edit.
        assertEquals("1003", Remember.getObject("json", WebTemplate.class).template_id);

        // Not mine: the server refuses and the screen stays with its message.
        tap(detail, R.id.ivDel);
        // Confirming the delete reaches the server, which refuses it, so a toast with its message
        // is awaited.
        answer(DialogInterface.BUTTON_POSITIVE);
        Backend.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("own"));
        assertFalse(detail.isFinishing());
    }
}
