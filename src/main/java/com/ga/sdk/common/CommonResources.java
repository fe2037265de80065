/*
 * Maps an exception to a localized message for display.
 */
package com.ga.sdk.common;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ga.sdk.R;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public class CommonResources {

    public static String getExceptionString(@NonNull Context context, @NonNull Exception ex) {
        // Any exception type not matched below keeps the generic unknown-error text.
        int rid  = R.string.error_unknown;
        // instanceof also matches subclasses, so ConnectException, a SocketException, gets the
        // host message too.
        if(ex instanceof UnknownHostException || ex instanceof SocketException)
            rid = R.string.error_unknown_host;
        else if(ex instanceof SocketTimeoutException)
            rid = R.string.error_socket_timeout;
        else if(ex instanceof JSONException)
            rid = R.string.error_json_error;

        return context.getString(rid);
    }

}
