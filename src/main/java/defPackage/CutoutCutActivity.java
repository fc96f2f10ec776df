package defPackage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.utils.FileUtils2;

import quanodor.BitmapCacheManager;
import quanodor.BitmapSaver;
import quanodor.ListItemCallback;

/**
 * The mask and erase screen of a picture (MaskEditLauncher, the host's showPicker): the smart-crop
 * page (CutoutEditPage: the GraffitiView mask painter, its brush/eraser bar and previews) on the
 * picture of "image_path". Its result goes back as a PNG file under "extra_data": the cut-out, or
 * with "extra_return_mask" the painted mask.
 */
public class CutoutCutActivity extends BaseActivity implements ListItemCallback {
    private CutoutEditPage cutPage;
    private boolean returnMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        setContentView(container);
        Intent intent = getIntent();
        returnMask = intent.getBooleanExtra("extra_return_mask", false);
        cutPage = new CutoutEditPage();
        cutPage.setStatistic((DownloadTask) intent.getSerializableExtra("extra_statistic"));
        cutPage.setListener(this);
        container.addView(cutPage.createView(LayoutInflater.from(this)));
        cutPage.setCutSource(intent.getStringExtra("image_path"), 0);
    }

    @Override
    public void onBind(int result, CutoutItem item, int mode) {
        if (result != 0 || item == null) {
            return;
        }
        Bitmap bitmap = returnMask ? BitmapCacheManager.getInstance().getBitmap(item.graffitiKey) : item.getResultBitmap();
        if (bitmap == null) {
            return;
        }
        String path = FileUtils2.createTempFile(this, ".png");
        if (BitmapSaver.save(bitmap, path)) {
            setResult(RESULT_OK, new Intent().putExtra("extra_data", path));
        }
    }

    @Override
    public void save() {
        finish();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // The page keeps the press while it cuts; otherwise back closes it like its close button.
        if (!cutPage.onBackPressed()) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        cutPage.release();
        super.onDestroy();
    }
}
