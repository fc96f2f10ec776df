package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.belsaren.quanodor.free.CameraApp;
import com.fennomex.camera.lite.utils.GamelyPlayHelper;
import com.fennomex.camera.lite.utils.GamelyPlayType;
import com.fennomex.camera.lite.utils.SettingsManager;
import com.sdk.plus.WakedResultReceiver;

import defPackage.CrashUploadBean;
import defPackage.HeraCrashService;
import defPackage.StarterService;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quanodor.ApiConfig;
import quanodor.AssistStartReceiver;
import quanodor.PromptRefreshReceiver;
import standin.server.StandInServer;

/** The start and home shell's services, receivers and providers, each given the intent Android delivers. */
@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    /**
     * The Robolectric application shared by every test here; its files directory is where the
     * config files below are written.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A cloud settings update (StarterService "c_e_d") reaches AppEventHandler, which reloads the file's reader. */
    @Test
    public void starterServiceDispatchesUpdatedSettings() throws Exception {
        // The settings file is written before the dispatch, so the reload it triggers reads
        // enable=1.
        File file = new File(new File(app.getFilesDir(), "config"), "gamely_play.json");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("{\"data\":[],\"home_page\":{\"enable\":1}}");
        }
        // startWithData only records a start request, because Robolectric does not run services on
        // its own. The test takes the recorded intent and builds the service itself.
        StarterService.Companion.startWithData(new String[]{"gamely_play.json"});
        Intent delivered = shadowOf(app).getNextStartedService();
        Robolectric.buildService(StarterService.class, delivered).create().startCommand(0, 1);
        assertTrue(GamelyPlayHelper.INSTANCE.isTypeEnabled(GamelyPlayType.TYPE_FIRST_PAGE));

        // Without its action the service dispatches nothing.
        try (FileWriter w = new FileWriter(file)) {
            // The file now says enable=0, so any reload would switch the first-page type off.
            w.write("{\"data\":[],\"home_page\":{\"enable\":0}}");
        }
        Robolectric.buildService(StarterService.class, new Intent().putExtra("c_e_d", new String[]{"gamely_play.json"}))
                .create().startCommand(0, 2);
        // Still enabled: the intent carried the extra but no action, so the file was not reloaded.
        assertTrue(GamelyPlayHelper.INSTANCE.isTypeEnabled(GamelyPlayType.TYPE_FIRST_PAGE));
    }

    /** The cloud switch "mainfunction" turns keep-alive on; the xrg SDK's start then starts the helper. */
    @Test
    public void mainFunctionSwitchStartsKeepAlive() throws Exception {
        File file = new File(new File(app.getFilesDir(), "config"), "mainfunction");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("ZGpEn2H=1\n");
        }
        // Reset to zero so the later "> 0" check proves this dispatch set it.
        CameraApp.registerWakeTime = 0;
        StarterService.Companion.startWithData(new String[]{"mainfunction"});
        Intent started = shadowOf(app).getNextStartedService();
        // Skips queued starts that lack the "c_e_d" extra until it reaches the one startWithData
        // recorded.
        while (started != null && started.getStringArrayExtra("c_e_d") == null) {
            started = shadowOf(app).getNextStartedService(); // a screen-on start may come first
        }
        Robolectric.buildService(StarterService.class, started).create().startCommand(0, 1);
        assertTrue(com.lachesis.daemon.a.isStarted());
        assertTrue(CameraApp.registerWakeTime > 0);
        org.adoto.xrg.XrgManager.start();
        assertTrue(quanodor.KeepAliveHelper.getInstance().isStarted());
    }

    /**
     * Runs HeraCrashService once with the bean and process "main", and returns the first
     * "org.hera.crashguard.check" broadcast it sends. It polls at most 500 rounds of about 10 ms
     * (roughly 5 s). If no broadcast arrives, results.get(0) throws and the test fails.
     */
    private Intent crashCheck(CrashUploadBean bean) throws Exception {
        List<Intent> results = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        };
        // Not exported, so only broadcasts from inside the app reach this receiver.
        app.registerReceiver(receiver, new IntentFilter("org.hera.crashguard.check"), Context.RECEIVER_NOT_EXPORTED);
        Intent intent = new Intent(app, HeraCrashService.class).putExtra("upload_bean", bean).putExtra("process", "main");
        Robolectric.buildService(HeraCrashService.class, intent).create().startCommand(0, 1);
        // The check can finish off the main thread, so each round both drains the main looper and
        // sleeps.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Unregistering before returning keeps repeated calls from stacking receivers that would
        // also collect later results.
        app.unregisterReceiver(receiver);
        return results.get(0);
    }

    @Test
    public void crashServiceUploadsAtMostOnceAnHour() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        try {
            CrashUploadBean bean = new CrashUploadBean();
            bean.stackTrace = "java.lang.IllegalStateException: boom";
            Intent first = crashCheck(bean);
            assertTrue(first.getBooleanExtra("result", false));
            JSONArray reports = server.list("crash_reports");
            assertEquals(1, reports.length());
            assertEquals("java.lang.IllegalStateException: boom", reports.getJSONObject(0).getString("stack"));

            // Same bean, called again within the same run and so inside the hour: it is refused,
            // and no second report is stored.
            Intent second = crashCheck(bean);
            assertFalse(second.getBooleanExtra("result", true));
            assertEquals("too often", second.getStringExtra("reason"));
            assertEquals(1, server.list("crash_reports").length());

            // A forced report skips the limit.
            bean.forceTag = "user";
            // forceTag set: the report goes through despite the recent one, bringing the stored
            // count to 2.
            assertTrue(crashCheck(bean).getBooleanExtra("result", false));
            assertEquals(2, server.list("crash_reports").length());
        } finally {
            System.clearProperty(ApiConfig.PROPERTY);
            server.stop();
        }
    }

    @Test
    public void storageChangeRefreshesSettings() {
        // Clears the flag first, so the assertion shows the broadcast set it.
        SettingsManager.getInstance().setSdCardCheckPending(false);
        // Robolectric's manifest filters drop the data scheme, so the intent names its receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/card"))
                .setClass(app, PromptRefreshReceiver.class));
        // Drains the main looper so the receiver's onReceive runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsManager.getInstance().isSdCardCheckPending());
    }

    @Test
    public void providersAttachTheirInnerProviderOnFirstUse() {
        // Counts are relative to the starting value because other tests may already have created
        // instances. For example, before=3 gives 4 after the first "init" query, still 4 after the
        // repeat, and 5 once the "secondary" authority is touched, even through getType.
        int before = org.AppContentProvider.createdCount();
        app.getContentResolver().query(Uri.parse("content://com.ptu.photoeditor.init/x"), null, null, null, null);
        assertEquals(before + 1, org.AppContentProvider.createdCount());
        app.getContentResolver().query(Uri.parse("content://com.ptu.photoeditor.init/x"), null, null, null, null);
        assertEquals(before + 1, org.AppContentProvider.createdCount());
        app.getContentResolver().getType(Uri.parse("content://com.ptu.photoeditor.secondary/x"));
        assertEquals(before + 2, org.AppContentProvider.createdCount());
    }

    /**
     * Back-dates registerWakeTime by the given milliseconds, sends an alarm wake broadcast, and
     * runs it on the main looper. It returns the newest string in the recorded event list, which
     * is the event this wake produced.
     */
    private String wakeAfter(long millis) {
        CameraApp.registerWakeTime = System.currentTimeMillis() - millis;
        app.sendBroadcast(new Intent(WakedResultReceiver.ACTION).putExtra("type", "alarm"));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> events = org.alex.analytics.a.events();
        return events.get(events.size() - 1);
    }

    @Test
    public void wakeUpIsCountedAliveWithinFifteenSeconds() {
        // 9000 ms after registration gives category_s=1 and 20000 ms gives category_s=0. The exact
        // fifteen-second boundary is not tested.
        String soon = wakeAfter(9000);
        assertTrue(soon, soon.contains("name_s=wake_up") && soon.contains("from_source_s=ALARM") && soon.contains("category_s=1"));
        assertTrue(wakeAfter(20000).contains("category_s=0"));
    }

    @Test
    public void assistReceiverRegistersOnceAndGetsTheStats() {
        // Clears the static instance so register starts from nothing. Registering twice must still
        // leave exactly one registered receiver that is this instance.
        AssistStartReceiver.instance = null;
        AssistStartReceiver.register(app);
        AssistStartReceiver.register(app);
        int registered = 0;
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() == AssistStartReceiver.instance) registered++;
        }
        assertEquals(1, registered);
        HashMap<String, String> stats = new HashMap<>();
        stats.put("k", "v");
        AssistStartReceiver.sendStats(app, stats);
        // The newest broadcast intent is the stats broadcast; it must carry the assist action and
        // be limited to this app's package.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.net.conn.REPORT_ASSIST_START_POWER", sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
    }

}
