/*
 * Robolectric tests that send RequestParams' signed GET and POST requests to a MockWebServer. They
 * check the query parameters, their order, the sign value and which callback got the reply. Result
 * records the response given to the success callback and the one given to the failure callback.
 * expectedSign recomputes the sign from the URL the server recorded.
 */
package com.milavia.components.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;

import com.milavia.components.DataLayer;
import com.milavia.components.e.ItemNotifier;
import com.milavia.components.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signed GET and POST requests as ServerApi sends them, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class RequestParamsTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Returned by DataLayer.start and passed to each request as its context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = DataLayer.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * notifyAndPost is the success path and post is the failure path, as the server-error test
     * shows; each override calls super first, so the base behaviour still runs.
     */
    private static class Result extends ItemNotifier {
        final AtomicReference<ApiResponse> ok = new AtomicReference<>();
        final AtomicReference<ApiResponse> failed = new AtomicReference<>();

        @Override
        public void notifyAndPost(ApiResponse response) {
            super.notifyAndPost(response);
            ok.set(response);
        }

        @Override
        public void post(ApiResponse response) {
            super.post(response);
            failed.set(response);
        }
    }

    /** The server's rule: MD5 of every param but sign, sorted, as k=v& plus the salt, with spaces and + removed. */
    private static String expectedSign(HttpUrl url) {
        // Copied into a list because HttpUrl returns an unmodifiable set, and the name list must
        // be changed and sorted.
        List<String> names = new ArrayList<>(url.queryParameterNames());
        names.remove("sign");
        Collections.sort(names);
        StringBuilder b = new StringBuilder();
        for (String n : names) {
            b.append(n).append('=').append(url.queryParameter(n)).append('&');
        }
        // The salt follows the trailing ampersand, e.g. "a=1&b=2&" plus the salt; spaces and plus
        // signs are stripped from the whole string, values included.
        return MiscUtils.md5(b.append("<SIGN_SALT>").toString().replace(" ", "").replace("+", ""));
    }

    @Test
    public void signedGetCarriesCommonParamsThenSortedParamsAndReadsTheEnvelope() throws Exception {
        // The reply uses the envelope of code 1000 with a data object.
        server.enqueue(new MockResponse().setBody("{\"code\":1000,\"msg\":\"ok\",\"data\":{\"mark\":\"m2\"}}"));
        ContentValues values = new ContentValues();
        values.put("page", 2);
        values.put("mark", "m1");
        // The credentials must be set before the request is built; they come back as the userId
        // and token parameters.
        RequestParams.setCredentials("42", "tok");
        Result result = new Result();

        new RequestParams().getWithSign(app, server.url("/system/v1/for-you").toString(), values, result);
        // Waits for either callback, so a failure ends the wait instead of timing out.
        DataLayer.await(() -> result.ok.get() != null || result.failed.get() != null);

        RecordedRequest request = server.takeRequest();
        HttpUrl url = request.getRequestUrl();
        List<String> names = new ArrayList<>(url.queryParameterNames());
        // The 14 common parameters come first, starting with sdk_v, with sign at index 13; the
        // request's own mark and page follow in sorted order.
        assertEquals("sdk_v", names.get(0));
        assertEquals("sign", names.get(13));
        assertEquals("mark", names.get(14));
        assertEquals("page", names.get(15));
        assertEquals("42", url.queryParameter("userId"));
        assertEquals("tok", url.queryParameter("token"));
        // The sign covers all query parameters other than sign itself, the request's own ones
        // included.
        assertEquals(expectedSign(url), url.queryParameter("sign"));
        assertEquals(1000, result.ok.get().getCode());
        assertEquals("m2", result.ok.get().toJson().getJSONObject("data").getString("mark"));
    }

    @Test
    public void postSignsOnlyTheCommonParamsAndSendsNewlinesAsText() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1000,\"data\":{}}"));
        ContentValues values = new ContentValues();
        // A value with a newline, which must reach the body.
        values.put("content", "a\nb");
        Result result = new Result();

        new RequestParams().postWithCommonParams(app, server.url("/user/v1/feedback").toString(), values, result);
        DataLayer.await(() -> result.ok.get() != null || result.failed.get() != null);

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The newline becomes %0A and that percent sign is encoded again as %25, so "a\nb" arrives
        // as a%250Ab.
        assertEquals("content=a%250Ab", request.getBody().readUtf8());
        // Body fields stay out of the query, so the sign covers only the common parameters in the
        // URL.
        assertNull(request.getRequestUrl().queryParameter("content"));
        assertEquals(expectedSign(request.getRequestUrl()), request.getRequestUrl().queryParameter("sign"));
    }

    @Test
    public void aServerErrorReachesTheFailurePathNotTheSuccessPath() throws Exception {
        // A 500 reply with a body that is not JSON.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));
        Result result = new Result();

        new RequestParams().getWithSign(app, server.url("/x").toString(), new ContentValues(), result);
        DataLayer.await(() -> result.ok.get() != null || result.failed.get() != null);

        assertNull(result.ok.get());
        // Only the failure path fires, with a code other than the success code 1000.
        assertTrue(result.failed.get().getCode() != 1000);
    }
}
