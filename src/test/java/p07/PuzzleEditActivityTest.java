package p07;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.fennomex.camera.lite.puzzle.ContextLauncher;
import com.fennomex.camera.lite.puzzle.PuzzleLayoutFactory;
import com.fennomex.camera.lite.puzzle.PuzzleUtils;
import com.fennomex.camera.lite.puzzle.view.PuzzleView;
import com.fennomex.camera.lite.utils.ClickUtils;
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

/** J27/J28: the collage entry's picked photos in the collage editor, its save and its edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleEditActivityTest {

    @Before
    public void setUp() throws Exception {
        // As the app's start does: the app context (ConfigManager) and the editor's host calls
        // (AppInitializer).
        com.fennomex.camera.lite.AppHelper.init(RuntimeEnvironment.getApplication());
        PuzzleBootstrap.INSTANCE.initPuzzle(RuntimeEnvironment.getApplication());
        Field last = ClickUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1L);
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    /** Home's collage entry -> the picker's two photos -> the editor shows them in a two-cell grid. */
    private PuzzleEditActivity openEditorWithTwoPhotos() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ContextLauncher.INSTANCE.launch(home, "home");
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(collage).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(photo(home, "red.png", Color.RED)));
        picked.addItem(new ClipData.Item(Uri.fromFile(photo(home, "blue.png", Color.BLUE))));
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK, result);

        Intent edit = shadowOf(collage).getNextStartedActivity();
        assertEquals(PuzzleEditActivity.class.getName(), edit.getComponent().getClassName());
        PuzzleEditActivity page = Robolectric.buildActivity(PuzzleEditActivity.class, edit).setup().get();
        PuzzleView puzzle = page.findViewById(R.id.puzzle_view);
        for (int i = 0; i < 200 && puzzle.getPieces().size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    @Test
    public void pickedPhotosShowAndSaveOpensTheCompletePage() throws Exception {
        PuzzleEditActivity page = openEditorWithTwoPhotos();
        PuzzleView puzzle = page.findViewById(R.id.puzzle_view);
        assertEquals(2, puzzle.getPieces().size());
        // Two photos get the first two-photo grid: one over the other.
        Bitmap shown = PuzzleUtils.viewToBitmap(puzzle);
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 4));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() * 3 / 4));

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
        Bitmap saved = BitmapFactory.decodeFile(complete.getStringExtra("image_path"));
        assertEquals(shown.getWidth(), saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4));
    }

    @Test
    public void editOpensThePhotoEditorWithTheCollage() throws Exception {
        PuzzleEditActivity page = openEditorWithTwoPhotos();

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
        assertTrue(new File(editor.getStringExtra("image_path")).isFile());
    }

    /** A cut names its cell among the cells left so far, in reading order (CollageGrid6 variant 2). */
    @Test
    public void gridCutsNameCellsInReadingOrder() {
        PuzzleLayout grid = PuzzleLayoutFactory.createPuzzleLayout(1, 6, 2);
        grid.setBorder(new RectF(0, 0, 600, 600));
        grid.initLayout();
        assertEquals(6, grid.getPieceCount());
        // Two cells over the top two thirds, then the bottom third cut into four.
        assertEquals(new RectF(0, 0, 300, 400), grid.getPiece(0).getBounds());
        assertEquals(new RectF(300, 0, 600, 400), grid.getPiece(1).getBounds());
        for (int i = 2; i < 6; i++) {
            assertEquals(new RectF(150 * (i - 2), 400, 150 * (i - 1), 600), grid.getPiece(i).getBounds());
        }
    }

    private static File photo(Activity context, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
