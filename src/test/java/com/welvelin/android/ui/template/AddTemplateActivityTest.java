/*
 * Robolectric tests of AddTemplateActivity, the form for a new label. Each test starts from a
 * saved title counter of 4 and builds the screen fresh. The helpers drive the form as a user
 * would. tap() opens the shared tap guards and runs the main looper. edit() goes through a field's
 * input dialog. The tests then check the size fields, the preview's proportions and the selected
 * options. They also check the Canvas handed to DrawTemplateActivity and the counter after
 * creating or cancelling.
 */
package com.welvelin.android.ui.template;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvelin.android.Backend;
import com.welvelin.android.GlobalConfig;
import com.welvelin.android.R;
import com.welvelin.android.bean.Template;
import com.welvelin.android.ui.drawing.AddTemplateActivity;
import com.welvelin.android.ui.drawing.DrawTemplateActivity;
import com.welvelin.android.views.drawingsdk.utils.Remember;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: a new label's name, size, direction and paper type, handed to the editor. */
@RunWith(RobolectricTestRunner.class)
public class AddTemplateActivityTest {
    /**
     * Kept so tearDown can take the screen through pause, stop and destroy after each test.
     */
    private ActivityController<AddTemplateActivity> controller;
    private AddTemplateActivity add;

    @Before
    public void setUp() {
        // The counter is set before the activity is built, so the default title reads with 4, and
        // a later 5 shows that creating a label advanced it.
        Remember.putInt(GlobalConfig.TITLE_VALUE, 4);
        controller = Robolectric.buildActivity(AddTemplateActivity.class).setup();
        add = controller.get();
        // Runs work the activity posted to the main looper during setup, so the first assertions
        // see the finished form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    /** A tap, after opening the static tap guards an earlier test class may have left shut. */
    private void tap(int id) {
        Backend.openTaps();
        add.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field, clears its full-screen dialog's box, types keys one by one (through its filter) and confirms. */
    private void edit(int id, String keys) {
        tap(id);
        Dialog dialog = null;
        // ShadowDialog lists every dialog shown so far, earlier fields' closed ones too; the loop
        // keeps the last one still showing that has the value box.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(R.id.edtLabelValue) != null) {
                dialog = shown;
            }
        }
        EditText box = dialog.findViewById(R.id.edtLabelValue);
        box.setText("");
        // Appending one character at a time makes any input filter on the box judge each key as
        // typed, not the whole string at once.
        for (char key : keys.toCharArray()) {
            box.append(String.valueOf(key));
        }
        dialog.findViewById(R.id.tvConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming must close the dialog; an open one would be picked up again by the next
        // edit().
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theFormsLabelOpensInTheEditor() {
        // With the counter at 4, the default title is the create_label_append string formatted
        // with 4.
        assertEquals(add.getString(R.string.create_label_append, 4), text(R.id.tvLabelTitle));
        edit(R.id.tvLabelTitle, "Shelf A");
        assertEquals("Shelf A", text(R.id.tvTemplateTitle));

        edit(R.id.tvLabelWidth, "60");
        edit(R.id.tvLabelHeight, "45");
        assertEquals("60mm", text(R.id.tvLabelWidth));
        assertEquals("45mm", text(R.id.tvLabelHeight));
        ViewGroup.LayoutParams canvas = add.findViewById(R.id.stickerSeriesView).getLayoutParams();
        // The preview keeps the label's proportions: for example, a canvas 600 px wide must be 450
        // px high (600 * 45 / 60), within 1 px for rounding.
        assertEquals(canvas.width * 45 / 60, canvas.height, 1);

        tap(R.id.tvLabelAngel2);
        tap(R.id.tvPageIntervalType2);
        // Each option pair behaves as a single choice: selecting the second direction or paper
        // type clears the others.
        assertTrue(add.findViewById(R.id.tvLabelAngel2).isSelected());
        assertFalse(add.findViewById(R.id.tvLabelAngel1).isSelected());
        assertTrue(add.findViewById(R.id.tvPageIntervalType2).isSelected());
        assertFalse(add.findViewById(R.id.tvPageIntervalType3).isSelected());

        tap(R.id.tvCreated);
        Intent editor = shadowOf(add).getNextStartedActivity();
        assertEquals(DrawTemplateActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the form as a serialized Template.Canvas; the second direction arrives
        // as 90 and the second paper type as "hole".
        Template.Canvas label = (Template.Canvas) editor.getSerializableExtra("extra_mdoel");
        assertEquals("Shelf A", label.name);
        assertEquals(60, label.width);
        assertEquals(45, label.height);
        assertEquals(90, label.angel);
        assertEquals("hole", label.pageIntervalType);
        assertEquals(5, Remember.getInt(GlobalConfig.TITLE_VALUE, 0));
        assertTrue(add.isFinishing());
    }

    @Test
    public void sizesStayWithinTenToAThousandMillimetresAndCancelCreatesNothing() {
        // 9 is under the 10 mm floor, so a toast names the minimum and the field falls back to the
        // canvas default height.
        edit(R.id.tvLabelHeight, "9");
        assertEquals(add.getString(R.string.dimension_leatest_tips, "10"), ShadowToast.getTextOfLatestToast());
        assertEquals(add.getString(R.string.int_mm_tail, Template.Canvas.DEFAULTHEIGHT), text(R.id.tvLabelHeight));
        // Five keys are typed, but the field ends at 1000mm, the ceiling.
        edit(R.id.tvLabelWidth, "10005");
        assertEquals("1000mm", text(R.id.tvLabelWidth));

        // Cancel finishes the screen without starting the editor and leaves the title counter at
        // its starting 4.
        tap(R.id.tvCancel);
        assertTrue(add.isFinishing());
        assertNull(shadowOf(add).getNextStartedActivity());
        assertEquals(4, Remember.getInt(GlobalConfig.TITLE_VALUE, 0));
    }

    @Test
    public void anEmptiedSizeIsTurnedDownLikeOneBelowTen() {
        // An empty value is refused with the same minimum toast as 9, and the width returns to the
        // canvas default.
        edit(R.id.tvLabelWidth, "");
        assertEquals(add.getString(R.string.dimension_leatest_tips, "10"), ShadowToast.getTextOfLatestToast());
        assertEquals(add.getString(R.string.int_mm_tail, Template.Canvas.DEFAULTWIDTH), text(R.id.tvLabelWidth));
    }
}
