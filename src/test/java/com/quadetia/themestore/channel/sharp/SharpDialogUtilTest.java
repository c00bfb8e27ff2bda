/*
 * Drives the two dialogs of SharpDialogUtil on a bare Robolectric activity and checks what they
 * show and which listeners fire. Each listener appends a token to mCalls, and the second test's
 * last assertion reads the whole sequence its two dialogs produced, in order. JUnit makes a new
 * test instance per test method, so the list starts empty in each test.
 */
package com.quadetia.themestore.channel.sharp;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadetia.themestore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The sharp channel's own dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SharpDialogUtilTest {
    /**
     * Every listener records its call here as a short token such as "item1" or "checktrue", so a
     * single toString() checks both order and content.
     */
    private final List<String> mCalls = new ArrayList<String>();

    @Test
    public void selectDialogShowsItemsAndReportsTappedPosition() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Two items are passed, and the test expects one child view per item inside R.id.layout.
        SharpDialogUtil.SelectDialog d = new SharpDialogUtil.SelectDialog(a, new CharSequence[] {"相册", "拍照"},
                new SharpDialogUtil.OnItemClickListener() {
                    public void onClick(int position) { mCalls.add("item" + position); }
                });
        d.show();
        LinearLayout layout = (LinearLayout) d.findViewById(R.id.layout);
        assertEquals(2, layout.getChildCount());
        assertEquals("拍照", ((TextView) layout.getChildAt(1)).getText().toString());
        // Tapping the second child reports position 1, and the dialog is expected to dismiss
        // itself.
        layout.getChildAt(1).performClick();
        assertEquals("[item1]", mCalls.toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void confirmDialogCheckboxCancelAndOk() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SharpDialogUtil.OnOkClickListener ok = new SharpDialogUtil.OnOkClickListener() {
            public void onClick() { mCalls.add("ok"); }
        };
        // An empty title is expected to hide R.id.title, and the checkbox stays hidden until
        // addCheckBox is called.
        SharpDialogUtil.ConfirmDialog d = new SharpDialogUtil.ConfirmDialog(a, "", "确定删除？", ok);
        d.show();
        assertEquals(View.GONE, d.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.check).getVisibility());
        // This is added after show(), so addCheckBox must also make an already built checkbox
        // visible. The listener receives the new state, which is true after one click from
        // unchecked.
        d.addCheckBox("不再提示", new SharpDialogUtil.OnCheckChangedListener() {
            public void onCheckedChanged(CompoundButton b, boolean checked) { mCalls.add("check" + checked); }
        });
        d.setCancelClickListener(new SharpDialogUtil.OnCancelClickListener() {
            public void onClick() { mCalls.add("cancel"); }
        });
        CheckBox check = (CheckBox) d.findViewById(R.id.check);
        assertEquals(View.VISIBLE, check.getVisibility());
        check.performClick();
        // Cancel runs the cancel listener and dismisses without calling ok, so the log is now
        // "[checktrue, cancel]".
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());

        SharpDialogUtil.ConfirmDialog d2 = new SharpDialogUtil.ConfirmDialog(a, "删除", "", ok);
        // set before it shows
        d2.setOkButtonText("删除");
        // A null listener is accepted here; this checkbox only has to become visible.
        d2.addCheckBox("不再提示", null);
        d2.show();
        assertEquals("删除", ((TextView) d2.findViewById(R.id.ok)).getText().toString());
        assertEquals(View.VISIBLE, d2.findViewById(R.id.check).getVisibility());
        d2.findViewById(R.id.ok).performClick();
        // This is the sequence across both dialogs: the first dialog's check and cancel, then d2's
        // ok. d2's checkbox adds nothing because its listener is null and it is never clicked.
        assertEquals("[checktrue, cancel, ok]", mCalls.toString());
        assertFalse(d2.isShowing());
    }
}
