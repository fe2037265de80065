/*
 * Drives ExampleActivity as a user would and prints the toolbar title, the items, the chosen item
 * and the answer. The token is stored before the activity exists so the API sends it. After the
 * click, the worker thread's answer arrives through runOnUiThread, which the main looper runs only
 * when the test idles it.
 */
package com.ga.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example under Robolectric and prints what a user would see:
 * mvn -q test -Dtest=ExampleRun -Dexample.url=http://localhost:8080/ [-Dexample.item=1]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("example", Context.MODE_PRIVATE)
                .edit().putString("token", "example-token").commit();
        Intent intent = new Intent().putExtra("url", System.getProperty("example.url", "http://localhost:8080/"));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());

        activity.chooseItem();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by the tag that showDialog used.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = ((AlertDialog) dialog.getDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) System.out.println("Item " + i + ": " + list.getItemAtPosition(i));

        // Integer.getInteger reads a system property; the default of 1 picks "banana".
        int chosen = Integer.getInteger("example.item", 1);
        System.out.println("Chosen: " + list.getItemAtPosition(chosen));
        list.performItemClick(null, chosen, chosen);
        String waiting = activity.answer().getText().toString();
        // Polls for at most 400 × 50 ms = 20 s, idling the looper each time so the posted answer
        // can run. After the timeout it prints whatever text is showing.
        for (int i = 0; i < 400 && activity.answer().getText().toString().equals(waiting); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Answer: " + activity.answer().getText());
    }
}
