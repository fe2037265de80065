package com.ga.sdk.common;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ga.sdk.util.FragmentUtil;

public class CommonToolbar {

    /**
     * The toolbar becomes the activity's action bar with an up arrow. The listener is set after
     * setSupportActionBar, which installs its own; a click pops the back stack or finishes,
     * starting backIntent first when the activity is its task's root.
     */
    public static void onActivityCreate(final AppCompatActivity activity, Toolbar toolbar, final Intent backIntent) {
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.popBackStackOrFinish(activity, backIntent);
            }
        });
    }

}
