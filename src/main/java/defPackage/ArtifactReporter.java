package defPackage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import android.widget.Toast;

import com.belsaren.quanodor.free.square.bean.Mission;
import com.bumptech.glide.Glide;
import com.fennomex.camera.base.BaseActivity;
import com.ptu.photoeditor.R;

import quanodor.ApiCallback;
import quanodor.ArtifactRepository;

/**
 * The square's page of a moment just posted (MomentUploadActivity.handleUploadResult opens it with
 * the picture's path): it shows the posted picture. The square_mission link names a mission
 * ("mission_id"): the mission is fetched and shown on the square's mission page (MissionNavigator),
 * and this page closes; a mission the server does not know shows a message.
 */
public class ArtifactReporter extends BaseActivity {

    public static void start(Activity activity, String momentFilePath) {
        Intent intent = new Intent(activity, ArtifactReporter.class);
        intent.putExtra("moment_file", momentFilePath);
        activity.startActivity(intent);
    }

    /**
     * Reports a post: opens the report screen (ReportActivity) for the artifact id. The feed cards'
     * presenters call it.
     */
    public static void report(Context context, long artifactId, int type, String fromSource, String fromPosition) {
        if (context == null) return;
        Intent intent = new Intent(context, ReportActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_a_id", artifactId);
        context.startActivity(intent);
    }

    /** Opens the post's page (the message center's award and post notices). */
    public static void openPostDetail(Context context, long artifactId, int type, String fromSource, String fromPosition) {
        ArtifactNavigator.openArtifactById(context, artifactId, fromSource, fromPosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_artifact_reporter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("moment_file");
        if (path != null) {
            Glide.with(this).load(path).into((ImageView) findViewById(R.id.iv_moment));
        } else {
            openLinkedMission(getIntent().getStringExtra("mission_id"));
        }
    }

    private void openLinkedMission(String missionId) {
        long id;
        try {
            id = Long.parseLong(missionId);
        } catch (NumberFormatException e) {
            id = -1;
        }
        ArtifactRepository.getInstance().getMission(id, new ApiCallback.Callback2<Mission>() {
            @Override
            public void onSuccess(Mission mission) {
                MissionNavigator.openMission(ArtifactReporter.this, mission, getIntent().getStringExtra("form_source"), "");
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(getApplicationContext(), errorCode == ApiCallback.ERROR_NETWORK
                        ? R.string.no_network : R.string.community_no_data, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
