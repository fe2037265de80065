/*
 * Drives a BaseActivity subclass under Robolectric to check the frame layout, the toolbar layout
 * and what the up arrow does. start brings the activity up and drains the main looper, so that
 * fragment commits queued during creation have run before anything is asserted. Screens are read
 * through the R.id.view container and the R.id.toolbar view. clickUp needs the toolbar, so every
 * test that clicks it launches with the "toolbar" extra.
 */
package com.ga.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ga.sdk.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The frame screen, the toolbar screen and back navigation, from an app's activity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    /** Lays out the toolbar screen when started with "toolbar", else the frame screen. */
    public static class ScreenActivity extends BaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout is chosen from the launch intent, so one activity class serves both
            // tests. A missing extra reads as false and gives the frame layout.
            if (getIntent().getBooleanExtra("toolbar", false)) createToolbarLayout();
            else createFrameLayout();
        }

        @Override
        protected Intent getBackIntent() {
            // This is null when the intent has no "back" extra.
            // upArrowPopsTheBackStackBeforeFinishing relies on that when it expects no activity to
            // be started.
            return getIntent().getParcelableExtra("back");
        }

        @Override
        protected androidx.fragment.app.Fragment newFragment() {
            // The fragment is plain and empty, because the tests check only where it lands and
            // which arguments it carries.
            return new androidx.fragment.app.Fragment();
        }
    }

    private static ActivityController<ScreenActivity> start(Intent intent) {
        // setup() takes the activity through creation to a resumed, visible state.
        ActivityController<ScreenActivity> controller =
                Robolectric.buildActivity(ScreenActivity.class, intent).setup();
        // Idling runs whatever was posted to the main looper, such as commits that were not
        // executed immediately, so the fragment is in place before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void frameScreenAddsOneFragmentWithTheExtras() {
        // The tests expect this extra to reach the fragment's arguments unchanged.
        Intent intent = new Intent().putExtra("user", "ann");
        ActivityController<ScreenActivity> controller = start(intent);
        ScreenActivity activity = controller.get();

        // The base class is expected to lock the screen to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        androidx.fragment.app.Fragment fragment =
                activity.getSupportFragmentManager().findFragmentById(R.id.view);
        assertEquals("ann", fragment.getArguments().getString("user"));
        assertNull(activity.findViewById(R.id.toolbar));

        // recreate rebuilds the activity as on a configuration change. A count of one means the
        // fragment restored from saved state is not joined by a second, freshly made one.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void toolbarScreenSetsTheActionBarWithUpArrow() {
        ScreenActivity activity = start(new Intent().putExtra("toolbar", true)).get();

        ActionBar actionBar = activity.getSupportActionBar();
        // Masking with DISPLAY_HOME_AS_UP tests only the up flag, whatever other display options
        // are set.
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        actionBar.setTitle("Title");
        // The title is set through the action bar and read from the toolbar view, which shows that
        // the toolbar is the view installed as the action bar.
        assertEquals("Title", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.view) != null);
    }

    @Test
    public void upArrowPopsTheBackStackBeforeFinishing() {
        ScreenActivity activity = start(new Intent().putExtra("toolbar", true)).get();
        // One back-stack entry goes on the framework fragment manager and one on the support
        // manager, so the clicks can show which stack is popped first.
        activity.getFragmentManager().beginTransaction().add(new Fragment(), "f").addToBackStack(null).commit();
        activity.getFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction()
                .add(new androidx.fragment.app.Fragment(), "s").addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        // The first click is expected to pop the support stack, and the second click the framework
        // stack.
        clickUp(activity);
        // Popping is asynchronous, so pending transactions run before the count is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        clickUp(activity);
        activity.getFragmentManager().executePendingTransactions();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(activity.isFinishing());

        // With both stacks empty, the third click finishes the activity. No "back" extra was
        // given, so nothing is started.
        clickUp(activity);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void upArrowStartsTheBackIntentOnlyFromTheTaskRoot() {
        Intent launch = new Intent().putExtra("toolbar", true).putExtra("back", new Intent("com.ga.sdk.HOME"));
        ScreenActivity activity = start(launch).get();
        // When the activity is not the task root, it only finishes, even though a back intent was
        // supplied.
        shadowOf(activity).setIsTaskRoot(false);
        clickUp(activity);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fresh activity is needed because the first one is already finishing.
        activity = start(launch).get();
        shadowOf(activity).setIsTaskRoot(true);
        clickUp(activity);
        assertTrue(activity.isFinishing());
        assertEquals("com.ga.sdk.HOME", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /**
     * The toolbar's children are scanned for ImageButtons and each one is clicked; here that
     * reaches the navigation button.
     */
    private static void clickUp(ScreenActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
    }
}
