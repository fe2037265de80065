/*
 * Helpers that add, pop and show fragments through an activity's fragment manager. add puts a
 * fragment into a container and passes intent extras as its arguments. popBackStackOrFinish goes
 * back one step if the support or platform back stack has an entry. Otherwise it finishes the
 * activity, first starting a task intent when the activity is the task root. showDialog shows a
 * dialog fragment under the fixed tag "dialog" and removes any earlier one with that tag.
 */
package com.ga.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentUtil {

    public static boolean containFragment(AppCompatActivity activity, int rid) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(rid);
        return fragment != null;
    }

    @SuppressLint("WrongConstant")
    public static void add(AppCompatActivity activity, int rid, Fragment fragment, Intent intent) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (intent != null) {
            // Replaces any arguments already set on the fragment, with null if the intent has no
            // extras.
            fragment.setArguments(intent.getExtras());
        }
        fragmentTransaction.add(rid, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commit is asynchronous, so containFragment may not see this fragment until the
        // transaction has run.
        fragmentTransaction.commit();
    }

    public static boolean popBackStack(Activity activity) {
        // The support manager is checked first. Only when it has no entries does the platform
        // FragmentManager get a turn, so one call pops from at most one stack.
        if (activity instanceof FragmentActivity
                && ((FragmentActivity) activity).getSupportFragmentManager().getBackStackEntryCount() > 0) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            return true;
        }
        if (activity.getFragmentManager().getBackStackEntryCount() > 0) {
            activity.getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    public static void popBackStackOrFinish(Activity activity) {
        popBackStackOrFinish(activity, null);
    }

    public static void popBackStackOrFinish(Activity activity, Intent taskIntent) {
        if (!popBackStack(activity)) {
            // taskIntent starts only when this activity is the root of its task. In every case the
            // activity then finishes.
            if (taskIntent != null && activity.isTaskRoot()) {
                activity.startActivity(taskIntent);
            }

            activity.finish();
        }
    }

    public static void showDialog(FragmentActivity activity, DialogFragment dialog, Intent intent) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (intent != null) {
            dialog.setArguments(intent.getExtras());
        }
        // An earlier dialog under the same tag is removed in the same transaction that shows the
        // new one, so it is replaced rather than stacked.
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        dialog.show(fragmentTransaction, "dialog");
    }

}
