package p08;

import static org.junit.Assert.assertEquals;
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

/** J30: the saved stories show on "My stories"; edit, select one and delete removes it from the database. */
@RunWith(RobolectricTestRunner.class)
public class MyStoryActivityTest {

    @After
    public void stop() {
        Glide.tearDown();
    }

    @Test
    public void savedStoriesShowAndTheSelectedOneIsDeleted() throws Exception {
        // Room refuses the main thread: the stories are saved as the editor saves them, off it.
        offMain(() -> {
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
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_edit).getVisibility());

        screen.findViewById(R.id.tv_edit).performClick();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_story_thumb).performClick();
        screen.findViewById(R.id.ll_my_story_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm_positive).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);

        List<Story> left = offMain(StoryRepository.INSTANCE::getAllStories);
        assertEquals(1, left.size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    private static <T> T offMain(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
