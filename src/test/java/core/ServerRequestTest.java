/*
 * Covers the two ways of posting to the server. UploadClient.postJson runs on the test thread and
 * either returns the parsed answer or throws UploadException. ApiCallback.request hands its parsed
 * result to a callback later. Both take a URL under the API base, a step that fills the request
 * JSON, and a parser for the answer's data; the server started before each test stores posted
 * records by path.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import quanodor.ApiCallback;
import quanodor.ApiConfig;
import quanodor.UploadClient;
import quanodor.UploadException;
import standin.server.StandInServer;

/** The two ways the app posts to its server, which the community, store and square jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    private StandInServer server;

    @Before
    public void start() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    @Test
    public void postJsonStoresAndAnswersTheData() throws Exception {
        JSONObject answer = UploadClient.postJson(ApiConfig.getBaseUrl() + "store/reports",
                json -> {
                    // The filler is a Kotlin function returning Unit, so it cannot throw the
                    // checked JSONException and wraps it instead.
                    try {
                        json.put("msg", "spam");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return kotlin.Unit.INSTANCE;
                }, data -> (JSONObject) data);
        assertEquals("spam", answer.getString("msg"));
        // The server stored exactly one report from this call.
        assertEquals(1, server.list("reports").length());
        try {
            UploadClient.postJson(ApiConfig.getBaseUrl() + "nothing/here", json -> kotlin.Unit.INSTANCE, data -> data);
            // fail() throws AssertionError, which the catch below does not handle, so the test
            // fails if no UploadException occurs.
            fail();
        } catch (UploadException e) {
            assertEquals(-993, e.getErrorCode());
        }
    }

    @Test
    public void requestHandsTheParsedDataToTheCallbackOnTheMainThread() throws Exception {
        // An array lets the callback write back. Slot 0 holds the result; slot 1 records whether
        // the callback ran on the main looper.
        final Object[] got = new Object[2];
        ApiCallback.Params params = json -> json.put("material_id", "m7");
        ApiCallback.Parser<String> parser = data -> ((JSONObject) data).getString("material_id");
        ApiCallback.request(ApiConfig.getBaseUrl() + "store/likes", params, parser,
                new ApiCallback.Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        got[0] = result;
                        got[1] = Looper.myLooper() == Looper.getMainLooper();
                    }
                });
        // The callback arrives through the main looper, so the looper is idled while polling, for
        // up to about 5 s.
        for (int i = 0; i < 500 && got[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("m7", got[0]);
        assertEquals(true, got[1]);
    }
}
