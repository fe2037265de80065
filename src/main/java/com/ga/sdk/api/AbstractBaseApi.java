/*
 * Base for API clients that send HTTP calls through HttpHelper. Each do* method turns a path into
 * a full URL with the subclass's toUrl and attaches the headers from getHeader. It returns the
 * response body, and HttpHelper's exceptions pass straight up. withAccessToken stores a token from
 * getAccessToken in the shared accessToken field. Call it before any request whose getHeader reads
 * that field.
 */
package com.ga.sdk.api;

import android.content.Context;

import com.ga.sdk.util.HttpHelper;

import java.io.File;
import java.util.Map;

public abstract class AbstractBaseApi {

    /**
     * Null until withAccessToken sets it; a later call overwrites it.
     */
    protected String accessToken;

    public <T extends AbstractBaseApi> T withAccessToken(Context context) {
        accessToken = getAccessToken(context);
        // This is an unchecked cast. T is inferred at the call site, so assigning the result to a
        // type this object is not throws ClassCastException there.
        return (T)this;
    }

    protected abstract Map<String, String> getHeader();

    protected abstract String getAccessToken(Context context);
    protected abstract String toUrl(String path);

    protected String doGet(String path, Map<String, String> params)
            throws Exception {
        return HttpHelper.get(toUrl(path), params, getHeader());
    }

    protected String doPost(String path, Map<String, String> params)
            throws Exception {
        return HttpHelper.post(toUrl(path), params, getHeader());
    }

    protected String doPostForm(String path, Map<String, String> params)
            throws Exception {
        return HttpHelper.postFromData(toUrl(path), params, getHeader());
    }

    /**
     * A null key makes HttpHelper fall back to the part name "image".
     */
    protected String doPostImage(String path, File image)
            throws Exception {
        return HttpHelper.postImage(toUrl(path), null, image, getHeader());
    }

    protected String doPostImage(String path, String key, File image)
            throws Exception {
        return HttpHelper.postImage(toUrl(path), key, image, getHeader());
    }

    /**
     * A null key makes HttpHelper fall back to the part name "video".
     */
    protected String doPostVideo(String path, File video)
            throws Exception {
        return HttpHelper.postVideo(toUrl(path), null, video, getHeader());
    }

    protected String doPostVideo(String path, String key, File video)
            throws Exception {
        return HttpHelper.postVideo(toUrl(path), key, video, getHeader());
    }

    /**
     * A null key makes HttpHelper fall back to the part name "voice".
     */
    protected String doPostVoice(String path, File voice)
            throws Exception {
        return HttpHelper.postVoice(toUrl(path), null, voice, getHeader());
    }

    protected String doPostVoice(String path, String key, File voice)
            throws Exception {
        return HttpHelper.postVoice(toUrl(path), key, voice, getHeader());
    }

    protected String doPut(String path, Map<String, String> params)
            throws Exception {
        return HttpHelper.put(toUrl(path), params, getHeader());
    }
    
    protected String doDelete(String path, Map<String, String> params)
            throws Exception {
        return HttpHelper.delete(toUrl(path), params, getHeader());
    }

    /**
     * Writes the body to target instead of returning it. A non-2xx status throws ApiException and
     * leaves target untouched.
     */
    protected void doDownload(String path, Map<String, String> params, File target)
            throws Exception {
        HttpHelper.get(toUrl(path), params, getHeader(), target);
    }
}
