/*
 * Shows a list of choices in an AlertDialog, with an optional title. The static create overloads
 * turn a collection or array into strings, using an ItemConverter for non-string items. They all
 * end in create(String, String[], listener), which puts the title and items in the arguments
 * Bundle and the click listener in a field. onCreate reads the arguments back, and onCreateDialog
 * builds the list from them. The listener lives only in the field, not in the arguments.
 */
package com.ga.sdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Collection;

public class OptionDialog extends DialogFragment {

    private static final String EXTRA_KEY_TITLE = "title";
    private static final String EXTRA_KEY_DATA = "data";

    /**
     * Receives the dialog and the index of the tapped item, which is its position in data.
     */
    private DialogInterface.OnClickListener onClickListener;

    /**
     * Null when create got a null or empty title, because that key is then left out of the Bundle.
     */
    protected String title;
    protected String[] data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, as when constructed directly instead of through create, title and
        // data stay null.
        if(getArguments() != null) {
            title = getArguments().getString(EXTRA_KEY_TITLE);
            data = getArguments().getStringArray(EXTRA_KEY_DATA);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setItems(data, onClickListener);
        AlertDialog dialog = builder.create();

        // Reads the theme's selectableItemBackground drawable so list rows show the standard
        // pressed feedback. The TypedArray must be recycled once the drawable is read.
        int[] attrs = {android.R.attr.selectableItemBackground};
	    TypedArray typedArray = getActivity().obtainStyledAttributes(attrs);
	    Drawable listSelector = typedArray.getDrawable(0);
	    typedArray.recycle();
	
	    dialog.getListView().setSelector(listSelector);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }

    public static <T> OptionDialog create(Collection<T> data, ItemConverter<T> itemHelper, DialogInterface.OnClickListener l) {
        return create(null, data, itemHelper, l);
    }

    public static <T> OptionDialog create(String title, Collection<T> data, ItemConverter<T> itemHelper, DialogInterface.OnClickListener l) {
        // The array is sized from data.size() and filled in iteration order. A clicked index
        // therefore maps to the same position in the collection's iterator. For an unordered
        // collection such as a HashSet, that is whatever order its iterator gives.
        String[] dataString = new String[data.size()];
        int i = 0;
        for(T one : data)
            dataString[i++] = itemHelper.toItemString(one);

        return create(title, dataString, l);
    }

    public static <T> OptionDialog create(T[] data, ItemConverter<T> itemHelper, DialogInterface.OnClickListener l) {
        return create(null, data, itemHelper, l);
    }

    public static <T> OptionDialog create(String title, T[] data, ItemConverter<T> itemHelper, DialogInterface.OnClickListener l) {
        String[] dataString = new String[data.length];
        int i = 0;
        for(T one : data)
            dataString[i++] = itemHelper.toItemString(one);

        return create(title, dataString, l);
    }

    public static OptionDialog create(Collection<String> data, DialogInterface.OnClickListener l) {
        return create(null, data, l);
    }

    public static OptionDialog create(String title, Collection<String> data, DialogInterface.OnClickListener l) {
        // toArray with a presized array copies the strings in iteration order, so indexes match
        // the collection.
        return create(title, data.toArray(new String[data.size()]), l);
    }

    public static OptionDialog create(String[] data, DialogInterface.OnClickListener l) {
        return create(null, data, l);
    }

    public static OptionDialog create(String title, String[] data, DialogInterface.OnClickListener l) {
        OptionDialog dialog = new OptionDialog();

        Bundle bundle = new Bundle();
        // Example: a title of "" is not stored, so onCreate reads null and the dialog shows no
        // title bar.
        if(!TextUtils.isEmpty(title))
            bundle.putString(EXTRA_KEY_TITLE, title);
        bundle.putStringArray(EXTRA_KEY_DATA, data);
        dialog.setArguments(bundle);

        dialog.setOnClickListener(l);

        return dialog;
    }

    /* interface */

    public interface ItemConverter<T> {
        /**
         * Returns the text shown for one item. It is called once per element, in order, when the
         * dialog is created.
         */
        String toItemString(T data);
    }
}
