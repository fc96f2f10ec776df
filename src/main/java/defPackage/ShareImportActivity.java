/*
 * Accepts an ACTION_SEND share with an EXTRA_STREAM URI and resolves the URI to a file path. It
 * then opens the album, opens the cutout editor with a DownloadTask tagged gallery_sdk_share, and
 * closes itself. The work waits in onResume until the permission check stops returning true.
 */
package defPackage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belsaren.quanodor.free.model.DownloadTask;
import com.fennomex.camera.lite.AdLauncher;
import com.fennomex.camera.lite.permission.PermissionChecker;

import quanodor.AlbumLauncher;
import quanodor.UriPathResolver;

public class ShareImportActivity extends Activity {
    private PermissionChecker permissionHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionChecker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning early keeps the activity alive, so the share is handled when it next resumes.
        if (permissionHelper.checkAndRequest(this, "", true)) {
            return;
        }
        String action = getIntent().getAction();
        Bundle bundle = getIntent().getExtras();
        // Any other action, or a missing stream extra, skips straight to finish().
        if (bundle != null && bundle.containsKey(Intent.EXTRA_STREAM)
                && TextUtils.equals(action, Intent.ACTION_SEND)) {
            try {
                Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                String filePath = UriPathResolver.getPath(this, uri);
                DownloadTask downloadTask = new DownloadTask();
                // The source tag reaches the cutout editor through this DownloadTask.
                downloadTask.fromSource = "gallery_sdk_share";
                AlbumLauncher.start(this, false);
                // An unresolvable URI still leaves the album open, because it was launched first.
                if (filePath == null) {
                    finish();
                    return;
                }
                AdLauncher.openCutoutEditor(this, downloadTask, filePath);
            } catch (Exception e) {
            }
        }
        // Every path except the permission return ends here, including a caught exception.
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9000 && resultCode == 9001) {
            this.finish();
        }
    }
}
