package defPackage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ptu.photoeditor.R;

import common.PageContainer;
import quanodor.AdjustItemRegistry;
import quanodor.AdjustPageListener;
import quanodor.AdjustPageView;
import quanodor.ColorFilterFactory;
import quanodor.EditRendererBean;
import quanodor.ImageSaver;
import quanodor.ItemView;
import quanodor.MenuAdapter2;

/**
 * The single-image edit page of ImageEditActivity: the picture, the adjust pages that the
 * registry builds (one menu entry each, the picked one open below the picture) and the close and
 * save buttons. The pages edit one set of adjust values, which the preview draws as a colour
 * filter; save draws the picture with them into a new photo and hands its path, with the
 * original's, to the listener.
 */
public class EditPresenter extends ItemView<AdjustPageListener> implements PageContainer, AdjustPageView {
    private final Activity activity;
    private final AdjustItemRegistry registry;
    private final MenuAdapter2 menuAdapter = new MenuAdapter2();
    private final EditRendererBean params = new EditRendererBean();
    private ImageView preview;
    private ViewGroup pageContainer;
    private ItemView<?> currentPage;
    private Bitmap picture;
    private String imagePath;
    private String formSource;

    public EditPresenter(Activity activity, AdjustItemRegistry registry) {
        this.activity = activity;
        this.registry = registry;
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_edit_page;
    }

    @Override
    public void initView() {
        preview = rootView.findViewById(R.id.image_edit_preview);
        pageContainer = rootView.findViewById(R.id.image_edit_page_container);
        rootView.findViewById(R.id.image_edit_close).setOnClickListener(v -> close());
        rootView.findViewById(R.id.image_edit_save).setOnClickListener(v -> save());
        RecyclerView menu = rootView.findViewById(R.id.image_edit_menu);
        menu.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        menuAdapter.setSubMenuListener(this::showPage);
        menu.setAdapter(menuAdapter);
        registry.addAdjustItems(this);
        showPage(menuAdapter.getSelectedItem());
    }

    @Override
    public void addPage(ItemView<?> page) {
        page.setListener(this);
        menuAdapter.addItem(page);
        menuAdapter.refresh();
    }

    private void showPage(ItemView<?> page) {
        if (page == null || page == currentPage) {
            return;
        }
        if (currentPage != null) {
            currentPage.hide();
        }
        currentPage = page;
        View view = page.createView(activity.getLayoutInflater());
        pageContainer.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        pageContainer.addView(view);
        page.show();
    }

    public void setFormSource(String formSource) {
        this.formSource = formSource;
    }

    /** Loads the picture at no more than the screen's size; an unreadable path leaves it empty. */
    public void setImagePath(String path) {
        imagePath = path;
        if (path == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= max || options.outHeight / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        picture = BitmapFactory.decodeFile(path, options);
        preview.setImageBitmap(picture);
    }

    /** Back closes the open page first (unless the page lets the screen close), then the screen. */
    public boolean canExit() {
        if (currentPage == null || currentPage.handleBackPressed()) {
            return true;
        }
        currentPage.hide();
        pageContainer.removeAllViews();
        currentPage = null;
        return false;
    }

    @Override
    public void resetProgress() {
    }

    @Override
    public void applyParams(EditRendererBean bean) {
        if (bean != params) {
            params.copyFrom(bean);
        }
        preview.setColorFilter(ColorFilterFactory.create(params));
    }

    @Override
    public EditRendererBean getParams() {
        return params;
    }

    @Override
    public void refreshView() {
        preview.invalidate();
    }

    @Override
    public void close() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    /** Without a picture nothing is saved; a photo that could not be written is not handed on. */
    @Override
    public void save() {
        if (picture == null || listener == null) {
            return;
        }
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(ColorFilterFactory.create(params));
        new Canvas(result).drawBitmap(picture, 0, 0, paint);
        String savedPath = ImageSaver.save(activity, result, false);
        if (savedPath != null) {
            listener.onSaved(savedPath, imagePath);
        }
    }

    @Override
    public void onRelease() {
        for (ItemView<?> page : menuAdapter.getItems()) {
            page.release();
        }
        menuAdapter.clear();
        currentPage = null;
    }
}
