/*
 * A sample screen built on BaseActivity with the toolbar layout and a TextView fragment.
 * chooseItem opens an OptionDialog over ITEMS. A click shows a waiting text, then calls
 * ExampleApi.getItem on a new thread and posts the answer, or an error message, back to the main
 * thread.
 */
package com.ga.sdk.example;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ga.sdk.activity.BaseActivity;
import com.ga.sdk.common.CommonResources;
import com.ga.sdk.dialog.OptionDialog;
import com.ga.sdk.util.FragmentUtil;

/** An app's screen: a toolbar, a text, and a choice of items that asks the server about the chosen one. */
public class ExampleActivity extends BaseActivity {

    /**
     * The dialog's click index is used directly as an index into this array.
     */
    static final String[] ITEMS = {"apple", "banana", "cherry"};

    public static class AnswerFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The fragment's view is a bare TextView, so answer() can cast it.
            return new TextView(getContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createToolbarLayout();
        // ExampleRun reads this title back from the support action bar.
        setTitle("Fruit shop");
    }

    @Override
    protected Fragment newFragment() {
        return new AnswerFragment();
    }

    TextView answer() {
        // This returns null, and the cast fails, before the fragment has created its view.
        return (TextView) getSupportFragmentManager().findFragmentById(getViewId()).getView();
    }

    /** Opens the choice; the call runs off the main thread and its answer, or error message, is shown. */
    void chooseItem() {
        FragmentUtil.showDialog(this, OptionDialog.create("Pick a fruit", ITEMS, (dialog, which) -> {
            final String item = ITEMS[which];
            // The waiting text is set on the main thread before the worker starts; ExampleRun
            // watches for this text to change.
            answer().setText("Asking about " + item + "...");
            new Thread(() -> {
                String text;
                try {
                    // The API is built inside the worker thread, from the "url" extra, so no
                    // network call runs on the main thread.
                    ExampleApi api = new ExampleApi(getIntent().getStringExtra("url")).withAccessToken(this);
                    text = api.getItem(item);
                } catch (Exception ex) {
                    // Every exception, including ApiException, is turned into a readable message
                    // instead of ending the thread.
                    text = CommonResources.getExceptionString(this, ex);
                }
                final String shown = item + ": " + text;
                // The view is changed only on the main thread.
                runOnUiThread(() -> answer().setText(shown));
            }).start();
        }), null);
    }
}
