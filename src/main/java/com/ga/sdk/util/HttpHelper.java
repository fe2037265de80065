/*
 * Sends HTTP requests with OkHttp and returns the response body as a string, or writes it to a
 * file. Each public method builds a Request from a URL, a header map, and a body or query string
 * chosen by the method. It hands the Request to execute, or to download for the file variant of
 * get. Both build a fresh client per call through initClient and turn a non-2xx status into an
 * ApiException. Calls block the calling thread, so they cannot run on the Android main thread.
 */
package com.ga.sdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.ga.sdk.api.ApiException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpHelper {

    private static final Logger logger = Logger.getInstance(HttpHelper.class);

    /**
     * RequestBody.create uses this explicit UTF-8 charset to encode the JSON string.
     */
    private static final MediaType _JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType _JPEG = MediaType.parse("image/jpeg");
    private static final MediaType _MPEG4 = MediaType.parse("video/mp4");
    private static final MediaType _3GPP = MediaType.parse("video/3gpp");
    private static final MediaType _MP3 = MediaType.parse("audio/mpeg3");
    /**
     * Sets the multipart type. Each part's own content type comes from its file body.
     */
    private static final MediaType MULTIPART = MediaType.parse("multipart/form-data");

    /**
     * Sends params as a query string, not a body. A null or empty map leaves url unchanged.
     */
    public static String get(String url, Map<String, String> params, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url + toQueryString(params))
                .get()
                .build();
        return execute(request);
    }

    /**
     * Sends params as one JSON object built by JsonUtil.mapToJsonString.
     */
    public static String post(String url, Map<String, String> params, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url)
                .post(createJsonBody(params))
                .build();
        return execute(request);
    }

    /**
     * Sends params as an application/x-www-form-urlencoded body. params must be non-null here,
     * because createFormBody iterates it directly.
     */
    public static String postFromData(String url, Map<String, String> params, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url)
                .post(createFormBody(params))
                .build();
        return execute(request);
    }

    public static String put(String url, Map<String, String> params, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url)
                .put(createJsonBody(params))
                .build();
        return execute(request);
    }

    /**
     * As with get, params travel in the query string and the DELETE carries no body.
     */
    public static String delete(String url, Map<String, String> params, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url + toQueryString(params))
                .delete()
                .build();
        return execute(request);
    }

    public static String postImage(String url, String key, File image, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url)
                .post(createImageBody(key, image))
                .build();
        return execute(request);
    }

    public static String postVideo(String url, String key, File video, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url)
                .post(createVideoBody(key, video))
                .build();
        return execute(request);
    }

    public static String postVoice(String url, String key, File voice, Map<String, String> headers)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url)
                .post(createVoiceBody(key, voice))
                .build();
        return execute(request);
    }

    /**
     * Overload of get that streams the body into target instead of returning it.
     */
    public static void get(String url, Map<String, String> params, Map<String, String> headers, File target)
            throws Exception {
        Request request = new Request.Builder()
                .headers(getHeaders(headers))
                .url(url + toQueryString(params))
                .get()
                .build();
        download(request, target);
    }

    /**
     * Headers.Builder.set replaces rather than appends, so each map key yields exactly one header.
     * A null map gives an empty header set.
     */
    private static Headers getHeaders(Map<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.set(key, headers.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Example: {q=a b, n=1} becomes "?q=a%20b&n=1", with order following the map's iteration.
     * Because "?" is appended directly, url is expected to carry no query of its own.
     */
    private static String toQueryString(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            Uri.Builder builder = new Uri.Builder();
            for (String key : params.keySet()) {
                builder.appendQueryParameter(key, params.get(key));
            }
            return "?" + builder.build().getEncodedQuery();
        }
        return "";
    }

    private static RequestBody createJsonBody(Map<String, String> params) {
        String raw = JsonUtil.mapToJsonString(params);
        RequestBody body = RequestBody.create(_JSON, raw);
        logger.v("Content-Type >> " + _JSON);
        logger.v("Body >> " + raw);
        return body;
    }

    private static RequestBody createFormBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }

    /**
     * Wraps the file in a single multipart part. The file name is fixed as "image.jpg" and the
     * type as image/jpeg, whatever the file's real name or format. The video and voice builders
     * below follow the same pattern.
     */
    private static RequestBody createImageBody(String key, File image) {
        logger.v(image.getAbsolutePath() + "(" + image.length() + ")");
        RequestBody body = RequestBody.create(_JPEG, image);
        try {
            // contentLength is logged only for diagnostics. An IOException here is logged and the
            // request still goes ahead.
            logger.v("body.contentLength() = " + body.contentLength());
        } catch (IOException ex) {
            logger.e(ex.getMessage(), ex);
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        return builder.setType(MULTIPART)
                .addFormDataPart(TextUtils.isEmpty(key) ? "image" : key, "image.jpg", body)
                .build();
    }

    private static RequestBody createVideoBody(String key, File video) {
        logger.v(video.getAbsolutePath() + "(" + video.length() + ")");
        RequestBody body = RequestBody.create(_MPEG4, video);
        try {
            logger.v("body.contentLength() = " + body.contentLength());
        } catch (IOException ex) {
            logger.e(ex.getMessage(), ex);
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        return builder.setType(MULTIPART)
                .addFormDataPart(TextUtils.isEmpty(key) ? "video" : key, "video.mp4", body)
                .build();
    }

    private static RequestBody createVoiceBody(String key, File voice) {
        logger.v(voice.getAbsolutePath() + "(" + voice.length() + ")");
        RequestBody body = RequestBody.create(_MP3, voice);
        try {
            logger.v("body.contentLength() = " + body.contentLength());
        } catch (IOException ex) {
            logger.e(ex.getMessage(), ex);
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        return builder.setType(MULTIPART)
                .addFormDataPart(TextUtils.isEmpty(key) ? "voice" : key, "voice.mp3", body)
                .build();
    }

    /**
     * Returns a builder, not a client, so each request builds a new OkHttpClient with its own
     * connection pool.
     */
    private static OkHttpClient.Builder initClient(Request request) throws Exception {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Connect, write and read each get 15 seconds. A timeout surfaces as
        // SocketTimeoutException, which CommonResources maps to its timeout message.
        client.connectTimeout(15, TimeUnit.SECONDS);
        client.writeTimeout(15, TimeUnit.SECONDS);
        client.readTimeout(15, TimeUnit.SECONDS);

        // Certificate Pinning
        if (request.isHttps()) {
            CertificatePinner certPinner = new CertificatePinner.Builder()
                    .add("api.pinned-host.example", "sha256/vKvyrOUD+tqg1MBqKZibUyp6hUVjakU5ETr7SuE+UzA=")
                    .add("TWCA", "sha256/8hqbhsMMFPaPA8t81pxqFer9+neHBcQvO7+TAKjWkb0=")
                    .add("TWCA", "sha256/xES1tmzl1x4bXkDyc4XJXL/SSgW1b3DKwJkvD1DDN5w=")
                    .build();

            client.certificatePinner(certPinner);
        }

        return client;
    }

    private static void download(Request request, File target) throws Exception {
        OkHttpClient.Builder client = initClient(request);

        BufferedInputStream bis = null;
        FileOutputStream fos = null;

        // Network failures throw here before any file is created.
        Response response = client.build().newCall(request).execute();
        logger.v("Response >> [" + response.code() + "] " + response.message());

        if (response.isSuccessful()) {
            try {
                // Writes to a sibling file and renames it at the end, so target is replaced only
                // after the whole body has been read. Example: target x/report.pdf is first
                // written as x/report.pdf.temp.
                File tempFile = new File(target.getParentFile(), target.getName() + ".temp");
                bis = new BufferedInputStream(response.body().byteStream());
                fos = new FileOutputStream(tempFile);
                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                int length;
                while ((length = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                tempFile.renameTo(target);
            } finally {
                // Both streams are closed even when the copy throws. Closing the body stream also
                // releases the response.
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // On failure the body is closed unread, so the exception carries an empty body string.
            response.close();
            throw new ApiException(response.code(), response.message(), "");
        }
    }

    private static String execute(Request request) throws Exception {
        OkHttpClient.Builder client = initClient(request);

        // Show headers
        Set<String> headerNames = request.headers().names();
        for (String headerName : headerNames) {
            logger.v("Request Header >> " + headerName + " = " + request.headers().get(headerName));
        }

        Response response = client.build().newCall(request).execute();

        // Reading the whole body as a string also closes the response. This happens before the
        // status check so that error bodies reach ApiException.
        String responseString = response.body().string();

        logger.v("Request >> [" + request.method() + "] " + request.url());
        logger.v("Response >> [" + response.code() + "] " + response.message());
        logger.v("Response >> " + responseString);

        // isSuccessful covers status codes 200 to 299. Any other code throws ApiException with the
        // code, message and body.
        if (response.isSuccessful()) {
            return responseString;
        } else {
            throw new ApiException(response.code(), response.message(), responseString);
        }
    }

}
