/*
 * Checks that CommonResources.getExceptionString maps each kind of exception to its own string
 * resource.
 */
package com.ga.sdk.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ga.sdk.R;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;

/** Each kind of failure gives its own message. */
@RunWith(RobolectricTestRunner.class)
public class CommonResourcesTest {

    @Test
    public void eachExceptionKindGetsItsOwnString() {
        Context context = RuntimeEnvironment.getApplication();
        String host = context.getString(R.string.error_unknown_host);

        assertEquals(host, CommonResources.getExceptionString(context, new UnknownHostException("x")));
        // A SocketException gets the same message as an unknown host.
        assertEquals(host, CommonResources.getExceptionString(context, new SocketException("reset")));
        // SocketTimeoutException does not extend SocketException, and it gets its own message.
        assertEquals(context.getString(R.string.error_socket_timeout),
                CommonResources.getExceptionString(context, new SocketTimeoutException()));
        assertEquals(context.getString(R.string.error_json_error),
                CommonResources.getExceptionString(context, new JSONException("bad")));
        // Any other IOException falls through to the generic message.
        assertEquals(context.getString(R.string.error_unknown),
                CommonResources.getExceptionString(context, new IOException()));
        // If two of these resources had the same text, the equality checks above could not tell
        // the cases apart, so the four texts must be distinct.
        assertEquals(4, new HashSet<>(Arrays.asList(host,
                context.getString(R.string.error_socket_timeout), context.getString(R.string.error_json_error),
                context.getString(R.string.error_unknown))).size());
    }
}
