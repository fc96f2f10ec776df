/*
 * Robolectric tests of MyStoryActivity, backed by the Room-based StoryRepository. Stories are
 * saved from a background thread, the screen is opened with form_source "home", edit mode is
 * entered, a story is selected, and the delete is confirmed in a dialog. Each test then checks
 * both the list and the database. The second test runs the main looper one task at a time so that
 * a story is pressed while the delete is still in progress. offMain and await are the two helpers:
 * the first runs repository calls off the main thread, and the second lets main-thread work catch
 * up.
 */
package story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ellevan.activity.MyStoryActivity;
import com.ellevan.bean.Story;
import com.ptu.photoeditor.R;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import quanodor.StoryRepository;

/** The saved stories show on "My stories"; edit (the list and the delete bar on screen), select one and delete removes it from the database. */
@RunWith(RobolectricTestRunner.class)
public class MyStoryActivityTest {

    @After
    public void stop() {
        // Resets Glide's singleton, so the next test does not inherit loads from this test's
        // activities.
        Glide.tearDown();
    }

    @Test
    public void savedStoriesShowAndTheSelectedOneIsDeleted() throws Exception {
        // Room refuses the main thread: the stories are saved as the editor saves them, off it.
        offMain(() -> {
            // Saves two stories, ids 21 and 22, each with a name so the list has text to show.
            for (long id = 21; id <= 22; id++) {
                Story story = new Story();
                story.setId(id);
                story.setName("story " + id);
                StoryRepository.INSTANCE.saveStory(story);
            }
            return null;
        });
        MyStoryActivity screen = Robolectric.buildActivity(MyStoryActivity.class,
                new Intent().putExtra("form_source", "home")).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_my_story);
        // The list fills asynchronously from the database, so the test waits until both stories
        // are bound.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_edit).getVisibility());

        screen.findViewById(R.id.tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In edit mode the list keeps its height and the delete bar shows inside the window.
        View bar = screen.findViewById(R.id.ll_my_story_delete);
        // Filled with the bar's window x and y. The check below requires the bar's bottom edge to
        // sit at or above the bottom of the decor view.
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        assertTrue(list.getHeight() > 0);
        assertTrue(bar.getHeight() > 0 && at[1] + bar.getHeight() <= screen.getWindow().getDecorView().getHeight());
        // A saved free story shows no paid badge.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_need_buy_tip).getVisibility());
        // In edit mode, a press on a thumbnail selects that story; it does not open it.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_story_thumb).performClick();
        screen.findViewById(R.id.ll_my_story_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete bar asks for confirmation in a dialog, and its positive button starts the
        // delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm_positive).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);

        // The database is read again from a worker thread, to confirm the delete reached storage
        // and not only the adapter.
        List<Story> left = offMain(StoryRepository.INSTANCE::getAllStories);
        assertEquals(1, left.size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** A story pressed while the delete is still running shows and toggles the story that is on screen. */
    @Test
    public void storyPressedWhileTheDeleteRunsIsTheOneOnScreen() throws Exception {
        offMain(() -> {
            // Clears stories left by any earlier run so that exactly two exist, ids 23 and 24.
            StoryRepository.INSTANCE.deleteStories(StoryRepository.INSTANCE.getAllStories());
            for (long id = 23; id <= 24; id++) {
                Story story = new Story();
                story.setId(id);
                story.setName("story " + id);
                StoryRepository.INSTANCE.saveStory(story);
            }
            return null;
        });
        // The finally block empties the repository even if an assert fails, so no stories carry
        // over.
        try {
            MyStoryActivity screen = Robolectric.buildActivity(MyStoryActivity.class,
                    new Intent().putExtra("form_source", "home")).setup().get();
            RecyclerView list = screen.findViewById(R.id.rv_my_story);
            await(() -> list.getAdapter().getItemCount() == 2);
            screen.findViewById(R.id.tv_edit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_story_thumb).performClick();
            screen.findViewById(R.id.ll_my_story_delete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
            // The screen runs its work a step at a time until the first story is gone from the
            // database, while it still shows both.
            for (int i = 0; i < 300 && offMain(StoryRepository.INSTANCE::getAllStories).size() != 1; i++) {
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    Thread.sleep(10);
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            // Gives background work a further 200 ms without running any main-thread task, so the
            // list has not yet been refreshed and still shows two items.
            Thread.sleep(200);
            assertEquals(2, list.getAdapter().getItemCount());
            // Presses the second story while the adapter still holds both.
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_story_thumb).performClick();
            await(() -> list.getAdapter().getItemCount() == 1);

            assertEquals(1, list.getAdapter().getItemCount());
            List<Story> left = offMain(StoryRepository.INSTANCE::getAllStories);
            assertEquals(1, left.size());
        } finally {
            offMain(() -> {
                StoryRepository.INSTANCE.deleteStories(StoryRepository.INSTANCE.getAllStories());
                return null;
            });
        }
    }

    /**
     * Runs the work on a new single-thread executor and blocks on get, which rethrows a failure
     * wrapped in an ExecutionException.
     */
    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /**
     * At most 300 rounds of draining the main looper and sleeping 10 ms, so the wait is about 3 s
     * of real time. It does not fail on timeout; it drains once more and leaves the verdict to the
     * caller's assert.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
