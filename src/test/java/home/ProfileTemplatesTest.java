/*
 * Robolectric tests of the profile tab's template lists. The lists are fed by TemplateUseRecord
 * entries saved through TemplateCacheManager on a separate thread and by files created in the
 * files folder and the template store. The first test expects tab 2 to list two items and tab 1 to
 * list one, whose tap starts CutoutEditActivity with t1's StickerInfo. The second writes a real
 * zip with a template/ entry, reopens that template and checks the archive still exists after the
 * editor has run. setUp starts a StandInServer, publishes its URL and backdates the editor's
 * static launch time.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.activity.MainActivity;
import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.home.template.model.TemplateCacheManager;
import com.fennomex.camera.lite.utils.TemplateStore;
import com.google.android.material.tabs.TabLayout;
import com.ptu.photoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import quanodor.ApiConfig;
import quanodor.StickerInfo;
import quanodor.TemplateUseRecord;
import standin.server.StandInServer;

/** The profile tab's Templates and Creations lists read the device's template records; a used template reopens its editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTemplatesTest {
    /**
     * A fresh server per test; tearDown stops it and clears the property.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ApiConfig.PROPERTY, server.url());
        // CutoutEditActivity refuses a launch within 1.5 s of the last one, kept in a static field.
        java.lang.reflect.Field last = defPackage.CutoutEditActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Backdated by 2000 ms, past the 1.5 s window, so the first launch in a test is accepted.
        last.setLong(null, System.currentTimeMillis() - 2000);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
        server.stop();
        System.clearProperty(ApiConfig.PROPERTY);
    }

    @Test
    public void profileListsUsedTemplatesAndCreations() throws Exception {
        // What the cutout editor records off the main thread on export: t1's zip is downloaded, t2's
        // is gone; both results exist.
        Thread editor = new Thread(() -> {
            // Both records share category 4 and a 300 by 400 size; they differ only in id and
            // result file.
            for (String id : new String[] {"t1", "t2"}) {
                TemplateUseRecord record = new TemplateUseRecord();
                record.setTemplateId(id);
                record.setCategoryId("4");
                record.setFinishFilePath(new File(RuntimeEnvironment.getApplication().getFilesDir(), id + ".png").getPath());
                record.setTemplateWidth(300);
                record.setTemplateHeight(400);
                TemplateCacheManager.INSTANCE.saveRecord(record);
            }
        });
        // join makes both saves finish before the result files are created and before the main
        // page reads the records.
        editor.start();
        editor.join();
        // The result files are created after the records point at them, so both creations exist on
        // disk.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "t1.png").createNewFile();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "t2.png").createNewFile();
        // External storage is mounted before the template folder path is asked for and before the
        // page reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(TemplateStore.Helper.getTemplateDir("t1"));
        dir.mkdirs();
        // Only t1 gets a template.zip, which is why the Templates tab is expected to hold a single
        // item.
        new File(dir, "template.zip").createNewFile();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_profile).performClick();
        TabLayout tabs = main.findViewById(R.id.profile_tabs);
        View page = main.findViewById(R.id.profile_materials);

        // Tab index 2 is expected to list both records, and waitFor polls until it holds exactly 2
        // items.
        tabs.getTabAt(2).select();
        waitFor(page, 2);
        assertEquals(2, list(page).getAdapter().getItemCount());

        tabs.getTabAt(1).select();
        waitFor(page, 1);
        RecyclerView list = list(page);
        assertEquals(1, list.getAdapter().getItemCount());
        // AT_MOST lets the list's height wrap its content up to 1920, and the layout creates its
        // first child so it can be tapped.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("defPackage.CutoutEditActivity", opened.getComponent().getClassName());
        // The editor receives the tapped template as a serializable StickerInfo under extra_data.
        assertEquals("t1", ((StickerInfo) opened.getSerializableExtra("extra_data")).getId());
    }

    /** Tapping a used template whose archive holds its files under template/, as the editor saves it, opens the editor and leaves that archive on the device. */
    @Test
    public void reopeningAUsedTemplateKeepsItsArchive() throws Exception {
        // A record with only an id and a category, with no result file or size, saved off the main
        // thread like the ones above.
        Thread editor = new Thread(() -> {
            TemplateUseRecord record = new TemplateUseRecord();
            record.setTemplateId("t3");
            record.setCategoryId("4");
            TemplateCacheManager.INSTANCE.saveRecord(record);
        });
        editor.start();
        editor.join();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        File zip = new File(TemplateStore.Helper.getTemplateDir("t3"), "template.zip");
        zip.getParentFile().mkdirs();
        // The archive holds a single empty entry, config.json inside a template/ folder.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("template/config.json"));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_profile).performClick();
        ((TabLayout) main.findViewById(R.id.profile_tabs)).getTabAt(1).select();
        View page = main.findViewById(R.id.profile_materials);
        waitFor(page, 1);
        RecyclerView list = list(page);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        // The editor is built from the intent the tap started, so its startup code runs against
        // this archive.
        Robolectric.buildActivity(defPackage.CutoutEditActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // About 1 s of idles and sleeps gives the editor's background work time to finish before
        // the archive is checked.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(zip.exists());
    }

    /**
     * Up to 500 rounds of 10 ms; stops once a list exists and holds exactly the expected count.
     * The list can be null until the selected tab's page is inflated.
     */
    private static void waitFor(View page, int items) throws InterruptedException {
        for (int i = 0; i < 500 && (list(page) == null || list(page).getAdapter().getItemCount() != items); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns the first RecyclerView found depth-first, whatever its adapter, or null when there
     * is none.
     */
    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
