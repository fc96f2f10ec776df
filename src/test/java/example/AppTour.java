/*
 * Walks the app from its manifest launcher to each bottom tab under Robolectric with native
 * graphics, pointing ApiConfig.PROPERTY at a local StandInServer. run() seeds the server, then
 * builds each next activity from the intent the previous one recorded. settle lets background
 * threads finish and the main looper deliver their results. save renders each screen's decor view
 * into a 1080 by 1920 PNG. The finally block stops the server and clears the property even when a
 * step fails.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.ptu.photoeditor.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import quanodor.ApiConfig;
import standin.server.StandInServer;

/**
 * Starts the app as a user would (README "Start the app"; not part of the test run): the manifest's
 * launcher under Robolectric with the real CameraApp, the server stand-in running with a few
 * templates and a home banner, agrees to the consent, lands on MainActivity, opens each tab and saves
 * a PNG of each screen under target/app-tour/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTour {
    /**
     * A relative path, resolved against the working directory the test runs in.
     */
    private final File out = new File("target/app-tour");

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        // Set before any activity is built, and cleared in finally so later code in the same JVM
        // does not inherit it.
        System.setProperty(ApiConfig.PROPERTY, server.url());
        try {
            seed(server);
            Application app = RuntimeEnvironment.getApplication();
            // Uses the manifest's launcher entry, so the tour starts from whatever activity the
            // manifest names, not a fixed class.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            save(launcher, "1-consent");
            // Confirming the consent makes the launcher start its next activity, which is read
            // back from the shadow below.
            launcher.findViewById(R.id.tvConfirm).performClick();
            settle(200);
            // Robolectric only records the started intent, so MainActivity is built from it by
            // hand.
            MainActivity main = Robolectric.buildActivity(MainActivity.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            settle(1500);
            save(main, "2-home");
            // tabs and names are parallel arrays: index i pairs a tab id with the file name of the
            // screen it produces.
            int[] tabs = {R.id.tab_feeds, R.id.tab_subscribe, R.id.tab_profile};
            String[] names = {"3-feeds", "4-vip", "5-me"};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                settle(1000);
                // A tab either switches content inside MainActivity or starts another activity.
                // When an intent was recorded, that activity is built and saved instead of main.
                Intent opened = shadowOf(main).getNextStartedActivity();
                save(opened == null ? main : Robolectric.buildActivity(
                        Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get(), names[i]);
            }
            main.findViewById(R.id.tab_home).performClick();
            settle(300);
            save(main, "6-home-again");
            System.out.println("Screens saved in " + out.getAbsolutePath());
        } finally {
            server.stop();
            System.clearProperty(ApiConfig.PROPERTY);
        }
    }

    /** What the server holds: templates for the home feed and its categories, and a home banner. */
    private static void seed(StandInServer server) throws Exception {
        // i % 2 alternates categories: Balloons, Cake and Retro get classify 1 "Party", while
        // Beach, Neon and Snow get 2 "Travel". Heights step by 40 from 360 for i = 0 to 560 for i
        // = 5.
        String[] names = {"Balloons", "Beach", "Cake", "Neon", "Retro", "Snow"};
        for (int i = 0; i < names.length; i++) {
            JSONObject template = new JSONObject().put("id", "t" + i).put("name", names[i]).put("classifyId", 1 + i % 2)
                    .put("width", 300).put("height", 360 + 40 * i);
            server.add("templates", template);
            // The feed entry is parsed from the template's JSON text, so it is a separate object.
            // Adding dt and classify to it leaves the object already stored under templates
            // untouched.
            server.add("feed", new JSONObject(template.toString()).put("dt", 3)
                    .put("classify", new JSONObject().put("id", 1 + i % 2).put("name", i % 2 == 0 ? "Party" : "Travel")));
        }
        server.add("template_classify", new JSONObject().put("classifyId", 1).put("classifyName", "Party"));
        server.add("template_classify", new JSONObject().put("classifyId", 2).put("classifyName", "Travel"));
        // Seconds, not milliseconds. The banner's publish window runs from 3600 s before now to
        // 86400 s after.
        long now = System.currentTimeMillis() / 1000;
        server.add("banners", new JSONObject().put("bannerType", 0).put("bannerActivityId", 1).put("title", "Summer")
                .put("des", "New summer templates").put("operationType", 1).put("link", "xapplink://com.ptu.photoeditor/home")
                .put("publishStart", now - 3600).put("publishEnd", now + 86400));
    }

    /**
     * Each round sleeps 50 ms of real time so worker threads can progress, then idles the main
     * looper to run what they posted. settle(200) makes four rounds; a value that is not a
     * multiple of 50 rounds up, so settle(30) still makes one.
     */
    private static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Exact measure specs give every PNG the same 1080 by 1920 size whatever size the window
        // would otherwise report.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        try (FileOutputStream stream = new FileOutputStream(new File(out, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
