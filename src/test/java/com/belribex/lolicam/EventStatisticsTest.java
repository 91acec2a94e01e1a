package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belribex.anycam.binding.PaymentActivity;
import com.cameras.dreamycam.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

/** Usage events reach the backend stand-in, or wait in filesDir/eventStat.json until sent; crash breadcrumbs. */
public class EventStatisticsTest extends RobolectricHost {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Written on OkHttp's worker threads and read by the test thread, hence the copy-on-write
     * list.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();

    /** Keeps the stand-in's answers to eventStat requests; failing makes those requests fail on the way. */
    private void watchEventRequests(final boolean failing) {
        // newBuilder keeps the client's existing interceptors and appends this one. setClient
        // makes the new client the one used by every later request.
        RetrofitManager.setClient(RetrofitManager.getClient().newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().encodedPath().endsWith("eventStat.php")) {
                return chain.proceed(chain.request());
            }
            if (failing) {
                answers.add("failed");
                // The IOException makes the call fail as a dropped connection would. The "failed"
                // entry still lets a test count the attempt.
                throw new IOException("connection reset");
            }
            Response response = chain.proceed(chain.request());
            // peekBody copies up to 64 KiB without consuming the body, so the app still reads the
            // same response.
            answers.add(response.peekBody(65536).string());
            return response;
        }).build());
    }

    private int received(int answer) throws Exception {
        JSONObject json = new JSONObject(answers.get(answer));
        assertEquals("0", json.getString("code"));
        return json.getJSONObject("data").getInt("received");
    }

    /** The events kept in filesDir/eventStat.json. */
    private JSONArray stored() throws Exception {
        File file = new File(app.getFilesDir(), "eventStat.json");
        // File.length is 0 for both a missing file and an empty one, and both read as an empty
        // array.
        return new JSONArray(file.length() == 0 ? "[]" : new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }

    @Test
    public void buyTapSendsOneEventToTheStandIn() throws Exception {
        final List<String> sent = new CopyOnWriteArrayList<>();
        RetrofitManager.setClient(RetrofitManager.getClient().newBuilder().addInterceptor(chain -> {
            // The events travel in the metaJson query parameter, and only requests carrying the
            // buy-tap event are kept.
            String events = chain.request().url().queryParameter("metaJson");
            if (events != null && events.contains("pro_buy_click")) {
                sent.add(events);
            }
            return chain.proceed(chain.request());
        }).build());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentActivity.start(caller, "从滤镜");
        Activity screen = Robolectric.buildActivity(PaymentActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        screen.findViewById(R.id.fp).performClick();
        await(() -> sent.size() == 1);
        // The pause and idle give any late duplicate send time to show up before the test asserts
        // exactly one send and nothing stored.
        Thread.sleep(300);
        idleMain();
        assertEquals(1, sent.size());
        assertEquals(0, stored().length());
    }

    @Test
    public void offlineEventIsStoredAndSentLater() throws Exception {
        watchEventRequests(false);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app stores the event at once, synchronously, so the file is
        // checked with no wait. The stored network field reads "0".
        shadowOf(network).setActiveNetworkInfo(null);
        AdStatistics.reportAdEvent(6, 2, "61");
        assertEquals(1, stored().length());
        JSONObject event = stored().getJSONObject(0);
        assertEquals("ad_click", event.getString("event"));
        // The asserted source joins the first and third arguments of reportAdEvent with an
        // underscore.
        assertEquals("6_61", event.getString("source"));
        assertEquals("0", event.getString("network"));
        assertTrue(answers.isEmpty());

        // The saved network info is put back before the stored events are sent. The await then
        // needs both the answer and an emptied file.
        shadowOf(network).setActiveNetworkInfo(online);
        EventStatistics.sendStoredEvents(app);
        await(() -> answers.size() == 1 && stored().length() == 0);
        assertEquals(1, received(0));
    }

    @Test
    public void eventWhoseSendFailsIsStored() throws Exception {
        watchEventRequests(true);
        EventStatistics.recordEvent(app, "pro_order_click", "从模板");
        await(() -> stored().length() == 1);
        assertEquals("pro_order_click", stored().getJSONObject(0).getString("event"));
        // Here the network was up but the send failed, so the stored event reads "1" for network.
        // It is stored off the main thread, hence the await.
        assertEquals("1", stored().getJSONObject(0).getString("network"));
    }

    @Test
    public void activityStepsLeaveCrashBreadcrumbs() {
        ShadowLog.clear();
        ActivityController<PaymentTestActivity> page = Robolectric.buildActivity(PaymentTestActivity.class).setup();
        // Calling finish before the lifecycle steps down produces onAppExit. The class name is
        // replaced by "Test" to keep the expected string short.
        page.get().finish();
        page.pause().stop().destroy();
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppPageEvent")) {
            steps.add(item.msg.replace(PaymentTestActivity.class.getName(), "Test"));
        }
        assertEquals("[onAppEnter: Test, onActivityCreated: Test, onActivityStarted: Test, onAppResume: Test, "
                + "onActivityResumed: Test, onAppPause: Test, onActivityPaused: Test, onActivityStopped: Test, "
                + "onAppExit: Test, onActivityDestroyed: Test]", steps.toString());
    }
}
