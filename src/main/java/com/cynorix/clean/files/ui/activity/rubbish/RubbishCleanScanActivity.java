/*
 * Runs the shared RubbishScanner and shows its progress live: onCreate binds the views, registers
 * a callback and starts the scan. Each result becomes a group whose size is added to totalSize and
 * appended as a text row. The done progress event then prints totalSize as the total, so that
 * total covers only the results delivered before that event. onDestroy unregisters the callback,
 * so the singleton stops calling this screen.
 */
package com.cynorix.clean.files.ui.activity.rubbish;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynorix.clean.files.ui.listitem.ListGroupItemForRubbish;
import com.cynorix.clean.files.ui.listitem.RubbishChild;
import com.fennomex.camera.base.BaseActivity;
import com.ptu.photoeditor.R;

import java.io.File;
import java.util.ArrayList;

import quanodor.JunkFileInfo;

import quanodor.RubbishScanner;

import static com.fennomex.camera.lite.utils.CacheUtils.formatSize;

/**
 * The junk scan page (the lock page's type 1, LockTransitActivity): runs RubbishScanner and shows
 * its progress, the folder being read, each junk group found (a ListGroupItemForRubbish with a
 * selected row a file) with its size, and the total.
 */
public class RubbishCleanScanActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView pathText;
    private TextView totalText;
    private LinearLayout groupList;
    /**
     * Sum of the group sizes seen so far. It starts at 0, is added to by onScanResult, and is read
     * when the scanner reports PROGRESS_DONE.
     */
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
                // ProgressBar takes an int, so the scanner's long fraction is cast.
                progressBar.setProgress((int) fraction);
                pathText.setText(scanTips);
                if (type == RubbishScanner.PROGRESS_DONE) {
                    totalText.setText(getString(R.string.junk_found, formatSize((double) totalSize)));
                }
            }

            @Override
            public void onScanResult(RubbishScanner.ScanResult result) {
                ListGroupItemForRubbish group = toGroup(result);
                totalSize += group.size;
                // Rows are plain TextViews. setTextSize(16) is in sp, while the padding of 12 is
                // in pixels.
                TextView row = new TextView(RubbishCleanScanActivity.this);
                row.setTextSize(16);
                row.setPadding(0, 12, 0, 12);
                row.setText(group.title + "   " + formatSize((double) group.size));
                row.setTag(result.type);
                groupList.addView(row);
            }
        });
        scanner.startScan();
    }

    @Override
    protected void onDestroy() {
        // Clearing the callback before teardown keeps the singleton scanner from calling into, or
        // holding on to, this destroyed screen.
        RubbishScanner.getInstance().setCallback(null);
        super.onDestroy();
    }

    /** The group's list item: its title, a selected row per file, and the size they select. */
    private ListGroupItemForRubbish toGroup(RubbishScanner.ScanResult result) {
        ListGroupItemForRubbish group = new ListGroupItemForRubbish();
        group.categoryId = result.type;
        // A result whose type matches no entry of categoryIds keeps this junk_more title.
        int title = R.string.junk_more;
        // The loop has no break, so if a type appears twice, the later title wins. categoryIds is
        // indexed up to titleResIds' length, so it must be at least that long.
        for (int i = 0; i < ListGroupItemForRubbish.titleResIds.length; i++) {
            if (ListGroupItemForRubbish.categoryIds[i] == result.type) {
                title = ListGroupItemForRubbish.titleResIds[i];
            }
        }
        group.title = getString(title);
        group.children = new ArrayList<>();
        // An empty file list leaves the group with no children.
        for (File file : result.files) {
            group.children.add(RubbishChild.create(this, new JunkFileInfo(file), group));
        }
        // The size is taken for state 102, the state every child made by RubbishChild.create
        // starts in.
        group.size = group.sumSizeForState(102);
        return group;
    }
}
