/*
 * Base for activities that host one fragment in a portrait-locked layout. A subclass calls
 * createFrameLayout or createToolbarLayout. Each sets the content view and adds the fragment from
 * newFragment, passing the activity's intent extras as its arguments.
 */
package com.ga.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ga.sdk.R;
import com.ga.sdk.common.CommonToolbar;
import com.ga.sdk.util.FragmentUtil;

public abstract class BaseActivity extends AppCompatActivity {

    protected final void createFrameLayout() {
        onCreateImpl(R.layout.activity_fragment);
    }

    protected final void createToolbarLayout() {
        onCreateImpl(R.layout.activity_toolbar);

        // This must run after onCreateImpl, because the toolbar view exists only once the toolbar
        // layout is set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        CommonToolbar.onActivityCreate(this, toolbar, getBackIntent());
    }

    @SuppressLint("WrongConstant")
    private void onCreateImpl(int layoutId) {
        // 設定layoutId
        setContentView(layoutId);

        // 絕不旋轉螢幕
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 新增預設fragment
        if(!FragmentUtil.containFragment(this, R.id.view)) {
            Fragment fragment = newFragment();
            FragmentUtil.add(this, R.id.view, fragment, getIntent());
        }
    }

    protected int getViewId() {
        return R.id.view;
    }

    protected Intent getBackIntent() {
        return null;
    }

    protected abstract Fragment newFragment();

}
