/*
 * Shows OptionDialog through FragmentUtil.showDialog from the ScreenTest activity, then checks the
 * list contents, clicks, cancelling and replacement. The shared listener records each index it
 * receives in clicked, so the tests can assert both which index was passed and that no call was
 * made.
 */
package com.ga.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ga.sdk.ScreenTest;
import com.ga.sdk.util.FragmentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An option dialog shown from an activity with FragmentUtil.showDialog. */
@RunWith(RobolectricTestRunner.class)
public class OptionDialogTest {

    /**
     * clicked holds one entry for each listener call, in the order the calls happened.
     */
    private final List<Integer> clicked = new ArrayList<>();
    private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicked.add(which);
        }
    };

    /**
     * Idling lets the dialog fragment be committed and create its dialog; getDialog is null before
     * that.
     */
    private static AlertDialog show(FragmentActivity activity, OptionDialog dialog) {
        FragmentUtil.showDialog(activity, dialog, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void showsConvertedItemsInOrderAndHandsTheClickedIndex() {
        FragmentActivity activity = Robolectric.setupActivity(ScreenTest.ScreenActivity.class);
        // The input order 3, 1, 2 checks that the list follows the input order rather than a
        // sorted one.
        OptionDialog dialog = OptionDialog.create("Pick", Arrays.asList(3, 1, 2),
                new OptionDialog.ItemConverter<Integer>() {
                    @Override
                    public String toItemString(Integer data) {
                        return "n" + data;
                    }
                }, listener);
        AlertDialog alert = show(activity, dialog);

        assertEquals("Pick", dialog.title);
        ListView list = alert.getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("n3", list.getAdapter().getItem(0));
        assertEquals("n1", list.getAdapter().getItem(1));
        assertEquals("n2", list.getAdapter().getItem(2));

        // Clicking position 1 passes index 1, which is the item "n1", and then the dialog is
        // dismissed.
        list.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(1), clicked);
        assertFalse(alert.isShowing());
    }

    @Test
    public void cancelDismissesWithoutCallingAndASecondDialogReplacesTheFirst() {
        FragmentActivity activity = Robolectric.setupActivity(ScreenTest.ScreenActivity.class);
        // The array form without a title leaves title null.
        OptionDialog first = OptionDialog.create(new String[] {"a", "b"}, listener);
        AlertDialog alert = show(activity, first);
        assertNull(first.title);

        OptionDialog second = OptionDialog.create(Arrays.asList("c"), listener);
        show(activity, second);
        // Both dialogs are shown under the tag "dialog", and the second replaces the first and
        // dismisses its dialog.
        assertSame(second, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertFalse(alert.isShowing());

        alert = (AlertDialog) second.getDialog();
        // Cancelling removes the fragment without calling the listener.
        alert.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(0, clicked.size());
    }
}
