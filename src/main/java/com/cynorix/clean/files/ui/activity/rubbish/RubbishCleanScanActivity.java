package com.cynorix.clean.files.ui.activity.rubbish;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennomex.camera.base.BaseActivity;
import com.ptu.photoeditor.R;


import quanodor.RubbishScanner;

import static com.fennomex.camera.lite.utils.CacheUtils.formatSize;

/**
 * The junk scan page (the lock page's type 1, LockTransitActivity): runs RubbishScanner and shows
 * its progress, the folder being read, each junk group found with its size, and the total.
 */
public class RubbishCleanScanActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView pathText;
    private TextView totalText;
    private LinearLayout groupList;
    private long totalSize;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rubbish_clean_scan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.scan_progress);
        pathText = findViewById(R.id.scan_path);
        totalText = findViewById(R.id.scan_total);
        groupList = findViewById(R.id.scan_groups);
        RubbishScanner scanner = RubbishScanner.getInstance();
        scanner.setCallback(new RubbishScanner.ScanCallback() {
            @Override
            public void onScanProgress(String scanTips, int type, long fraction) {
                progressBar.setProgress((int) fraction);
                pathText.setText(scanTips);
                if (type == RubbishScanner.PROGRESS_DONE) {
                    totalText.setText(getString(R.string.junk_found, formatSize((double) totalSize)));
                }
            }

            @Override
            public void onScanResult(RubbishScanner.ScanResult result) {
                totalSize += result.size;
                TextView row = new TextView(RubbishCleanScanActivity.this);
                row.setTextSize(16);
                row.setPadding(0, 12, 0, 12);
                row.setText(getString(groupTitle(result.type)) + "   " + formatSize((double) result.size));
                row.setTag(result.type);
                groupList.addView(row);
            }
        });
        scanner.startScan();
    }

    @Override
    protected void onDestroy() {
        RubbishScanner.getInstance().setCallback(null);
        super.onDestroy();
    }

    private static int groupTitle(int type) {
        switch (type) {
            case RubbishScanner.TYPE_CACHE:
                return R.string.junk_cache;
            case RubbishScanner.TYPE_AD:
                return R.string.junk_ad;
            case RubbishScanner.TYPE_APK:
                return R.string.junk_apk;
            case RubbishScanner.TYPE_BIG_FILE:
                return R.string.junk_bigfile;
            case RubbishScanner.TYPE_RESIDUAL:
                return R.string.junk_residual;
            default:
                return R.string.junk_more;
        }
    }
}
