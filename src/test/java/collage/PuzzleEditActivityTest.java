/*
 * Drives the collage flow in Robolectric. openEditorWithTwoPhotos seeds three one-colour photos in
 * two folders and grants media permissions. It opens the collage picker from a plain activity,
 * picks two photos and the first two-photo layout, then builds PuzzleEditActivity from the intent
 * that was started. Every activity after the first is built by hand from the shadow's next started
 * intent, and waitFor polls the main looper for loads that finish later. The tests check the drawn
 * collage, the save and edit hand-offs and the background panel's cancel path; one test checks a
 * layout's cell bounds without any activity.
 */
package collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.gallery.TestMediaStore;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.puzzle.ContextLauncher;
import com.fennomex.camera.lite.puzzle.PuzzleLayoutFactory;
import com.fennomex.camera.lite.puzzle.PuzzleUtils;
import com.fennomex.camera.lite.puzzle.view.PuzzleView;
import com.fennomex.camera.lite.utils.ClickUtils;
import com.google.android.material.tabs.TabLayout;
import com.ptu.photoeditor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import defPackage.CollageActivity;
import defPackage.CompletePageActivity;
import defPackage.PhotoEditActivity;
import defPackage.PuzzleLayout;
import defPackage.PuzzleEditActivity;
import quanodor.PuzzleBootstrap;

/** The collage entry's album pages and layouts, the picked photos in the collage editor, its save and its edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleEditActivityTest {

    @Before
    public void setUp() throws Exception {
        // As the app's start does: the app context (ConfigManager) and the editor's host calls
        // (AppInitializer).
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        PuzzleBootstrap.INSTANCE.initPuzzle(RuntimeEnvironment.getApplication());
        // Sets the static lastClickTime to -1 by reflection before each test, so a value left by
        // an earlier test's clicks does not reach this one.
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    @After
    public void tearDown() {
        // Clears Glide's singleton between tests.
        Glide.tearDown();
    }

    /**
     * Home's collage entry: the album's pages (all photos, then each album), two photos picked in
     * turn, the first layout for two -> the editor shows them in that grid.
     */
    private PuzzleEditActivity openEditorWithTwoPhotos() throws Exception {
        // A bare Activity is enough to start the collage entry from, with the source "home".
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TestMediaStore.install();
        // Bucket names come from folder names, so these photos form the "Camera" and "Screenshots"
        // albums.
        File camera = new File(home.getExternalFilesDir(null), "Camera");
        // The taken times rise from red to blue to green, so a newest-first grid shows green at 0,
        // blue at 1 and red at 2.
        photo(camera, "red.png", Color.RED, 1_000_000_000_000L);
        photo(camera, "blue.png", Color.BLUE, 1_600_000_000_000L);
        photo(new File(home.getExternalFilesDir(null), "Screenshots"), "shot.png", Color.GREEN, 1_700_000_000_000L);
        // Granted before the launch, so the picker can read the media.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        ContextLauncher.INSTANCE.launch(home, "home");
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TabLayout tabs = collage.findViewById(R.id.tablayout);
        // Waits until the grid holds exactly three items, all seeded photos, on the first page.
        RecyclerView grid = waitFor(() -> {
            RecyclerView list = collage.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 3 ? list : null;
        });
        // Three tabs are the all-photos page plus one per folder; only the first two titles are
        // checked.
        assertEquals(3, tabs.getTabCount());
        assertEquals("All photos", ((TextView) tabs.getTabAt(0).getCustomView()).getText().toString());
        assertEquals("Camera", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        // The layout list stays hidden until photos are picked.
        assertEquals(View.GONE, collage.findViewById(R.id.collage_layout_list).getVisibility());

        // Newest first: green, blue, red. Red, then blue, are picked.
        cell(grid, 2).performClick();
        cell(grid, 1).performClick();
        RecyclerView layouts = collage.findViewById(R.id.collage_layout_list);
        // Layouts fill in later, after the second pick.
        waitFor(() -> layouts.getAdapter().getItemCount() > 0 ? layouts : null);
        // The list holds exactly the factory's layouts for two pieces.
        assertEquals(PuzzleLayoutFactory.getPuzzleLayouts(2).size(), layouts.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(grid, 1).findViewById(R.id.view_select_flag).getVisibility());
        cell(layouts, 0).performClick();

        // Robolectric only records the start, so the editor is built from that intent below.
        Intent edit = shadowOf(collage).getNextStartedActivity();
        assertEquals(PuzzleEditActivity.class.getName(), edit.getComponent().getClassName());
        PuzzleEditActivity page = Robolectric.buildActivity(PuzzleEditActivity.class, edit).setup().get();
        PuzzleView puzzle = page.findViewById(R.id.puzzle_view);
        // Returns only once both pictures have become pieces in the puzzle view.
        waitFor(() -> puzzle.getPieces().size() == 2 ? puzzle : null);
        return page;
    }

    /** The list's item at this position, laid out. */
    private static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Polls up to 300 times, sleeping 10 ms and idling the main looper each time, then asserts a
     * result. The supplier is called again after the loop and once more for the return value, so
     * it must give the same answer when called repeatedly.
     */
    private static <T> T waitFor(java.util.function.Supplier<T> found) throws InterruptedException {
        for (int i = 0; i < 300 && found.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(found.get());
        return found.get();
    }

    @Test
    public void pickedPhotosShowAndSaveOpensTheCompletePage() throws Exception {
        PuzzleEditActivity page = openEditorWithTwoPhotos();
        PuzzleView puzzle = page.findViewById(R.id.puzzle_view);
        assertEquals(2, puzzle.getPieces().size());
        // Two photos get the first two-photo grid: one over the other.
        Bitmap shown = PuzzleUtils.viewToBitmap(puzzle);
        // An exact colour match works because the photos are lossless PNGs of a single colour.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4));

        // Saving finishes later. Each pass advances the looper clock by 100 ms, so delayed posts
        // run, and checks for a started activity, up to 300 times.
        page.findViewById(R.id.save_button).performClick();
        Intent complete = null;
        for (int i = 0; i < 300 && complete == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            complete = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull(complete);
        assertEquals(CompletePageActivity.class.getName(), complete.getComponent().getClassName());
        assertEquals("1-2-0", complete.getStringExtra("puzzle_type"));
        assertEquals(2, complete.getIntExtra("picture_count", 0));
        // The file at image_path must match the shown bitmap in width and in the colour of its
        // bottom cell.
        Bitmap saved = BitmapFactory.decodeFile(complete.getStringExtra("image_path"));
        assertEquals(shown.getWidth(), saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4));
    }

    @Test
    public void editOpensThePhotoEditorWithTheCollage() throws Exception {
        PuzzleEditActivity page = openEditorWithTwoPhotos();

        // Here the loop uses idle(), which runs only tasks already due, until the editor is
        // started.
        page.findViewById(R.id.edit_button).performClick();
        Intent editor = null;
        for (int i = 0; i < 300 && editor == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            editor = shadowOf(page).getNextStartedActivity();
        }
        assertNotNull(editor);
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("collage_edit_page", editor.getStringExtra("form_source"));
        // The collage is handed over as a file that must exist at image_path.
        assertTrue(new File(editor.getStringExtra("image_path")).isFile());
    }

    /** A colour picked and cancelled is not kept by a later confirm of the background panel. */
    @Test
    public void cancelledBackgroundColourIsNotKept() throws Exception {
        PuzzleEditActivity page = openEditorWithTwoPhotos();
        PuzzleView puzzle = page.findViewById(R.id.puzzle_view);
        int before = puzzle.getBackgroundNewColor();
        RecyclerView tools = page.findViewById(R.id.rcv_bottom_edit);
        // Tool 2 opens the background panel. The sequence is: pick colour 3 and close, reopen and
        // confirm with no new pick, reopen and close. The colour must end as it began.
        cell(tools, 2).performClick();
        cell(page.findViewById(R.id.rcv_background_color), 3).performClick();
        page.findViewById(R.id.img_close).performClick();
        cell(tools, 2).performClick();
        page.findViewById(R.id.img_save).performClick();
        cell(tools, 2).performClick();
        page.findViewById(R.id.img_close).performClick();
        assertEquals(before, puzzle.getBackgroundNewColor());
    }

    /** A cut names its cell among the cells left so far, in reading order (CollageGrid6 variant 2). */
    @Test
    public void gridCutsNameCellsInReadingOrder() {
        PuzzleLayout grid = PuzzleLayoutFactory.createPuzzleLayout(1, 6, 2);
        // The border must be set before initLayout, which cuts the cells out of it.
        grid.setBorder(new RectF(0, 0, 600, 600));
        grid.initLayout();
        assertEquals(6, grid.getPieceCount());
        // Two cells over the top two thirds, then the bottom third cut into four.
        assertEquals(new RectF(0, 0, 300, 400), grid.getPiece(0).getBounds());
        assertEquals(new RectF(300, 0, 600, 400), grid.getPiece(1).getBounds());
        for (int i = 2; i < 6; i++) {
            // Worked: i = 2 gives 0 to 150 and i = 5 gives 450 to 600, four cells of 600 / 4 = 150
            // each.
            assertEquals(new RectF(150 * (i - 2), 400, 150 * (i - 1), 600), grid.getPiece(i).getBounds());
        }
    }

    /** A 300x200 picture of one colour in the MediaStore's album named after dir. */
    private static void photo(File dir, String name, int color, long taken) throws Exception {
        // addImage writes a small PNG and its row first. This 300x200 PNG then replaces the file,
        // so the row's width, height and size stay those of the small image.
        TestMediaStore.addImage(RuntimeEnvironment.getApplication(), dir, name, taken);
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
