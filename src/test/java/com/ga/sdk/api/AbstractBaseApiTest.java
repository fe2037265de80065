/*
 * Exercises the HTTP helpers of AbstractBaseApi through ExampleApi against a local MockWebServer.
 * setUp stores a token before withAccessToken reads it, so every request is expected to carry
 * "Bearer t1". The server answers in the order its responses were enqueued and records requests in
 * order. Each test enqueues first, then calls the API, then uses next to take each recorded
 * request and check its method, path and header.
 */
package com.ga.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.ga.sdk.example.ExampleApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Calls, uploads and downloads of the example's AbstractBaseApi subclass against a local server. */
@RunWith(RobolectricTestRunner.class)
public class AbstractBaseApiTest {

    /**
     * The folder is created fresh for each test and deleted afterwards, so uploaded and downloaded
     * files do not carry over between tests.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final MockWebServer server = new MockWebServer();
    private ExampleApi api;

    @Before
    public void setUp() throws Exception {
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the token is already stored when withAccessToken reads
        // it on the next line.
        context.getSharedPreferences("example", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
        // ExampleApi appends the path to this base, so "items" becomes "/v1/items".
        api = new ExampleApi(server.url("/v1/").toString()).withAccessToken(context);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * takeRequest blocks until a request arrives, and each call consumes exactly one.
     */
    private RecordedRequest next(String method, String path) throws Exception {
        RecordedRequest request = server.takeRequest();
        assertEquals(method, request.getMethod());
        assertEquals(path, request.getPath());
        assertEquals("Bearer t1", request.getHeader("Authorization"));
        return request;
    }

    @Test
    public void callsSendParametersAndHeadersAndReturnTheBody() throws Exception {
        // A LinkedHashMap keeps insertion order, so the expected query and body strings have q
        // before n.
        Map<String, String> params = new LinkedHashMap<>();
        // The space and the ampersand test escaping. In the query and in the form body the space
        // becomes %20 and the ampersand %26, while the JSON bodies keep both as they are.
        params.put("q", "a b&c");
        params.put("n", "1");
        // Five distinct bodies tie each return value to its own call.
        for (int i = 0; i < 5; i++) server.enqueue(new MockResponse().setBody("ok" + i));

        assertEquals("ok0", api.doGet("items", params));
        next("GET", "/v1/items?q=a%20b%26c&n=1");
        assertEquals("ok1", api.doDelete("items", params));
        next("DELETE", "/v1/items?q=a%20b%26c&n=1");
        assertEquals("ok2", api.doPost("items", params));
        // POST and PUT send the map as one JSON object in the body and put no query on the path.
        RecordedRequest post = next("POST", "/v1/items");
        assertEquals("application/json; charset=utf-8", post.getHeader("Content-Type"));
        assertEquals("{\"q\":\"a b&c\",\"n\":\"1\"}", post.getBody().readUtf8());
        assertEquals("ok3", api.doPut("items", params));
        assertEquals("{\"q\":\"a b&c\",\"n\":\"1\"}", next("PUT", "/v1/items").getBody().readUtf8());
        // doPostForm sends the same map url-encoded in the body instead.
        assertEquals("ok4", api.doPostForm("form", params));
        RecordedRequest form = next("POST", "/v1/form");
        assertEquals("application/x-www-form-urlencoded", form.getHeader("Content-Type"));
        assertEquals("q=a%20b%26c&n=1", form.getBody().readUtf8());
    }

    @Test
    public void nonSuccessRaisesApiExceptionWithCodeMessageAndBody() throws Exception {
        // setStatus replaces the whole status line. That is how the reason phrase "Bad Input" is
        // expected to become the exception message, separately from the code 422.
        server.enqueue(new MockResponse().setResponseCode(422).setStatus("HTTP/1.1 422 Bad Input").setBody("{\"e\":1}"));
        try {
            api.doPost("items", Collections.singletonMap("a", "b"));
            fail();
        } catch (ApiException ex) {
            assertEquals(422, ex.getCode());
            assertEquals("Bad Input", ex.getMessage());
            assertEquals("{\"e\":1}", ex.getBody());
        }
    }

    @Test
    public void uploadsSendOneNamedPartWithTheFileAndMediaType() throws Exception {
        File file = folder.newFile("clip.bin");
        // The file holds five bytes, which matches the "Content-Length: 5" expected in the part.
        Files.write(file.toPath(), "BYTES".getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 6; i++) server.enqueue(new MockResponse().setBody("up"));

        // The one-argument forms use the part name "image", "video" or "voice". The named forms
        // change only the part name: the file name and type stay fixed, and the file's own name
        // clip.bin never appears.
        assertEquals("up", api.doPostImage("up", file));
        assertPart("image", "image.jpg", "image/jpeg");
        api.doPostImage("up", "photo", file);
        assertPart("photo", "image.jpg", "image/jpeg");
        api.doPostVideo("up", file);
        assertPart("video", "video.mp4", "video/mp4");
        api.doPostVideo("up", "clip", file);
        assertPart("clip", "video.mp4", "video/mp4");
        api.doPostVoice("up", file);
        assertPart("voice", "voice.mp3", "audio/mpeg3");
        api.doPostVoice("up", "memo", file);
        assertPart("memo", "voice.mp3", "audio/mpeg3");
    }

    /**
     * Rebuilds the whole multipart body exactly: one part with disposition, type and length
     * headers, followed by the closing delimiter. Any extra part or header would break the
     * equality.
     */
    private void assertPart(String name, String fileName, String type) throws Exception {
        RecordedRequest request = next("POST", "/v1/up");
        String contentType = request.getHeader("Content-Type");
        assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
        // For example, "multipart/form-data; boundary=abc" gives the delimiter "--abc" and the
        // closing "--abc--".
        String boundary = "--" + contentType.substring(contentType.indexOf('=') + 1);
        String body = request.getBody().readUtf8();
        assertEquals(boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: 5\r\n\r\n"
                + "BYTES\r\n" + boundary + "--\r\n", body);
    }

    @Test
    public void downloadWritesTheTargetOrRaisesWithAnEmptyBody() throws Exception {
        File target = new File(folder.getRoot(), "file.dat");
        server.enqueue(new MockResponse().setBody("downloaded"));
        api.doDownload("files", Collections.singletonMap("id", "7"), target);
        next("GET", "/v1/files?id=7");
        assertEquals("downloaded", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));
        // The download is expected to go through a sibling ".temp" file and leave none behind.
        assertFalse(new File(folder.getRoot(), "file.dat.temp").exists());

        File missing = new File(folder.getRoot(), "missing.dat");
        server.enqueue(new MockResponse().setResponseCode(404).setBody("not here"));
        try {
            api.doDownload("files", null, missing);
            fail();
        } catch (ApiException ex) {
            assertEquals(404, ex.getCode());
            // On a failed download the exception carries an empty body, even though the server
            // sent "not here".
            assertEquals("", ex.getBody());
        }
        // The target file is not created when the download fails.
        assertFalse(missing.exists());
    }
}
