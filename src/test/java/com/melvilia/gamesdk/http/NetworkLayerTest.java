/*
 * Exercises HttpClient and OkRequest against the loopback SdkServer: each test fires requests,
 * waitFor steps the main looper until the callbacks record an outcome, then the request the server
 * recorded is inspected. Answer and OkAnswer note whether every callback ran on the main looper,
 * which the tests assert. Signer extends HttpClient only to call its sign method from the test, so
 * the signature the server received can be recomputed.
 */
package com.melvilia.gamesdk.http;

import android.os.Looper;

import com.melvilia.game.library.sdk.http.CallbackImpl;
import com.melvilia.game.library.sdk.http.OkHttpCallback;
import com.melvilia.game.library.sdk.http.OkRequest;
import com.melvilia.gamesdk.SdkTestCase;
import com.melvilia.gamesdk.stub.SdkServer;
import com.melvilia.gamesdk.util.DesUtils;
import com.melvilia.gamesdk.util.JsonUtils;

import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The HTTP layer against the server stand-in: signing, delivery, redirects, errors, OkRequest. */
public class NetworkLayerTest extends SdkTestCase {

    @Test
    public void signedRequestsArriveAndAnswerOnMainLooper() throws Exception {
        Answer post = new Answer();
        // A POST and a GET are in flight at the same time, and waitFor waits for both.
        HttpClient.post(map("role", "战士"), ApiUrls.GAME_HANDLE, post);
        Answer get = new Answer();
        HttpClient.get(map("game_id", "7"), ApiUrls.GLOBAL_CONF, get);
        waitFor(() -> post.done() && get.done());
        assertTrue(JsonUtils.isSuccess(post.result) && JsonUtils.isSuccess(get.result));
        assertTrue(post.onMain && get.onMain);

        SdkServer.Request sent = server.last(ApiUrls.GAME_HANDLE);
        assertEquals("POST", sent.method);
        assertEquals("战士", sent.params.get("role"));
        // Every request also carries a 32-character uuidx parameter that the caller did not
        // supply.
        assertEquals(32, sent.params.get("uuidx").length());
        // sign covers all the other parameters, so it is taken out of a copy before the signature
        // is recomputed and compared.
        Map<String, String> unsigned = new HashMap<>(sent.params);
        String sign = unsigned.remove("sign");
        assertEquals(Signer.signOf(unsigned), sign);
        // appId and a non-empty sign are also sent in the header content, which the server parses
        // as JSON.
        assertEquals(APP_ID, sent.headContent().getString("appId"));
        assertFalse(sent.headContent().optString("sign").isEmpty());

        SdkServer.Request query = server.last(ApiUrls.GLOBAL_CONF);
        assertEquals("GET", query.method);
        assertEquals("7", query.params.get("game_id"));
        assertEquals(APP_ID, query.headContent().getString("appId"));
    }

    @Test
    public void redirectFollowedAndServerErrorCode() throws Exception {
        // The old path answers with a redirect to GLOBAL_CONF, which the client follows, so the
        // answer is the config with its customer service number.
        server.setRedirect("sys/old_conf", ApiUrls.GLOBAL_CONF);
        // A 500 status goes to onError, leaving result null, and HttpErrorUtils turns that error
        // into the code string "500".
        server.setStatus(ApiUrls.EQUIP, 500);
        Answer moved = new Answer();
        HttpClient.get(map("a", "1"), "sys/old_conf", moved);
        Answer failed = new Answer();
        HttpClient.post(map("a", "1"), ApiUrls.EQUIP, failed);
        waitFor(() -> moved.done() && failed.done());
        assertEquals("800100200", JsonUtils.getDataObject(moved.result).getString("customerServiceNum"));
        assertNull(failed.result);
        assertEquals("500", HttpErrorUtils.getErrorCode(failed.error));
    }

    @Test
    public void signOverFixedMapAndDesRoundTrip() {
        // The old sign entry and the null-valued n are both left out of what is signed, so only a
        // and b count.
        Map<String, String> fixed = map("b", "密码");
        fixed.put("a", "1");
        fixed.put("sign", "old");
        fixed.put("n", null);
        // HMAC-SHA256 of "a=1&b=密码" keyed with md5("1001" + "DY" + "test-app-key")
        assertEquals("54bcdbc501d4967ce9d8ab93d39321ed3c22ddf725f8a95c736e6acf555a9751", Signer.signOf(fixed));

        // The DES output does not show the plaintext; empty encrypts to empty, and text that is
        // not a cipher decrypts to empty rather than throwing.
        String enc = DesUtils.encrypt("密码abc123");
        assertFalse(enc.isEmpty() || enc.contains("abc"));
        assertEquals("密码abc123", DesUtils.decrypt(enc));
        assertEquals("", DesUtils.encrypt(""));
        assertEquals("", DesUtils.decrypt("not-a-cipher"));
    }

    @Test
    public void okRequestAnswersThroughCallbackImpl() throws Exception {
        OkAnswer ok = new OkAnswer();
        // OkRequest takes a full URL, not a path as HttpClient does, so the base URL is joined by
        // hand.
        OkRequest.post(map("k", "v"), server.baseUrl() + ApiUrls.EQUIP, ok);
        OkAnswer refusedByApp = new OkAnswer();
        // LOGIN with action none gets a refusal from the server inside a normal reply, which
        // arrives at onFailure as code 1006.
        OkRequest.post(map("action", "none"), server.baseUrl() + ApiUrls.LOGIN, refusedByApp);
        // Binding port 0 and closing again leaves a loopback port where nothing listens, so the
        // connection is refused; that transport failure is reported as code 900.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = closed.getLocalPort();
        closed.close();
        OkAnswer refused = new OkAnswer();
        OkRequest.post(map("k", "v"), "http://127.0.0.1:" + port + "/", refused);
        waitFor(() -> ok.done() && refusedByApp.done() && refused.done());

        assertTrue(JsonUtils.isSuccess(ok.result));
        assertEquals("v", server.last(ApiUrls.EQUIP).params.get("k"));
        assertEquals("1006", refusedByApp.code);
        assertEquals("900", refused.code);
        assertTrue(ok.onMain && refusedByApp.onMain && refused.onMain);

        // a reply whose body is cut short, and a failure without a message, still answer
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = cut.accept()) {
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":".getBytes("UTF-8"));
                s.shutdownOutput();
                // Reading until the client closes keeps the socket open while the client is still
                // reading.
                while (s.getInputStream().read() != -1) {
                }
            } catch (IOException ignored) {
            }
        }).start();
        OkAnswer shortBody = new OkAnswer();
        OkRequest.post(map("k", "v"), "http://127.0.0.1:" + cut.getLocalPort() + "/", shortBody);
        OkAnswer noMessage = new OkAnswer();
        // onFailure is called directly with an IOException that has no message, to show that the
        // callback still reports code 900.
        new CallbackImpl(noMessage).onFailure(new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl()).build()),
                new IOException());
        waitFor(() -> shortBody.done() && noMessage.done());
        cut.close();
        assertEquals("900", shortBody.code);
        assertEquals("900", noMessage.code);
    }

    private static Map<String, String> map(String key, String value) {
        Map<String, String> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static boolean onMainLooper() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** RequestSigner.sign, as HttpClient calls it. */
    private static class Signer extends HttpClient {
        static String signOf(Map<String, String> map) {
            // sign writes the signature into the map under the key sign, which is read back.
            sign(map, "SIGN_KEY_PLACEHOLDER");
            return map.get("sign");
        }
    }

    private static class Answer extends ResultCallback<String> {
        volatile String result;
        volatile Throwable error;
        /**
         * Starts true and is ANDed with each callback's thread check, so a single callback off the
         * main looper leaves it false.
         */
        boolean onMain = true;

        @Override
        public void onSuccess(String result) {
            onMain &= onMainLooper();
            this.result = result;
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            onMain &= onMainLooper();
            error = ex;
        }

        /**
         * Done as soon as either outcome has been recorded.
         */
        boolean done() {
            return result != null || error != null;
        }
    }

    private static class OkAnswer implements OkHttpCallback {
        volatile String result;
        volatile String code;
        boolean onMain = true;

        @Override
        public void onSuccess(String result) {
            onMain &= onMainLooper();
            this.result = result;
        }

        @Override
        public void onFailure(String code, String msg) {
            onMain &= onMainLooper();
            this.code = code;
        }

        boolean done() {
            return result != null || code != null;
        }
    }
}
