/*
 * Shows the profile screen by putting a ProfileFragment in the content container, and passes
 * activity and permission results on to every attached fragment. The form_source extra is logged
 * on each start. The value saved_page switches on a mode in which closing this screen opens the
 * album.
 */
package defPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ptu.photoeditor.R;
import com.fennomex.camera.base.BaseActivity;
import com.fennomex.camera.lite.statistics.StatisticsEvents;

import java.util.List;

import quanodor.AlbumLauncher;

public class MyCenterActivity extends BaseActivity {
    private boolean savedPageMode = false;
    private String formSource;

    public static void start(Context context, String formSource) {
        Intent intent = new Intent(context, MyCenterActivity.class);
        // A non-activity context has no task to join, so the start needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("form_source", formSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are cleared before super.onCreate so that none are restored, and
        // showContentFragment then adds a fresh one.
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            formSource = getIntent().getStringExtra("form_source");
            if ("saved_page".equals(formSource)) {
                savedPageMode = true;
            }
        }
        showContentFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen logs it again with the same source.
        StatisticsEvents.trackSourcedEvent("my_profile", formSource);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment is only added here when the container is still empty.
        if (getSupportFragmentManager().findFragmentById(R.id.content_container) == null) {
            showContentFragment();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_center;
    }

    private void showContentFragment() {
        // A finishing or destroyed activity gets no transaction. commitAllowingStateLoss lets the
        // replace go through even after state has been saved.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is already in the container, so repeated calls still
        // leave a single ProfileFragment.
        transaction.replace(R.id.content_container, new ProfileFragment());
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Every fragment the manager lists receives the result, whatever the request code.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void finish() {
        // In saved_page mode the album is launched just before this screen closes, on every call
        // to finish.
        if (savedPageMode) {
            AlbumLauncher.start(this, false);
        }
        super.finish();
    }
}
