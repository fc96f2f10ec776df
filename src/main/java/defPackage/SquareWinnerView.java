/*
 * Custom view that shows one ranked user as a cover banner, an avatar, a name and a medal. Both
 * constructors inflate the layout into this view and look up the child views once. bindUser then
 * fills those views, loading both images through Glide with placeholders for the loading and error
 * states.
 */
package defPackage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.belsaren.quanodor.free.community.bean.CommunityUserInfo;
import com.fennomex.camera.lite.GlideImageLoader;
import com.fennomex.camera.lite.square.R;

public class SquareWinnerView extends ConstraintLayout {
    private Context context;
    private ImageView bannerView;
    private ImageView profileView;
    private TextView nameView;
    private ImageView medalView;

    public SquareWinnerView(Context context) {
        this(context, null);
    }

    public SquareWinnerView(Context context, AttributeSet attribute) {
        super(context, attribute);
        initViews(context);
    }


    private void initViews(Context context) {
        this.context = context;
        // Inflating with this view as root attaches the layout's children here, and the
        // findViewById calls below depend on that.
        inflate(context, R.layout.square_winner_view, this);

        bannerView = findViewById(R.id.moment_banner);
        profileView = findViewById(R.id.profile_photo);
        nameView = findViewById(R.id.profile_name);

        medalView = findViewById(R.id.medal_view);
    }

    public void bindUser(CommunityUserInfo user, String coverUrl, int rank) {

        // A null user leaves every child as it was, including any data from an earlier bind.
        if (user == null) {
            return;
        }

        // The same placeholder covers loading and failure, and dontAnimate shows the result
        // without a transition.
        Glide.with(context)
                .load(GlideImageLoader.toWebpUrl(coverUrl))
                .placeholder(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                .error(R.drawable.a_logo_app_placeholder_icon_cut_detail)
                .centerCrop()
                .dontAnimate()
                .into(bannerView);

        Glide.with(context)
                .load(GlideImageLoader.toWebpUrl(user.getAvatarUrl()))
                .placeholder(R.drawable.profile_photo_place_holder)
                .error(R.drawable.profile_photo_place_holder)
                .dontAnimate()
                .into(profileView);

        nameView.setText(user.getUserName());

        // Only ranks 1 to 3 get a medal. Each branch sets visibility again because an earlier bind
        // may have hidden the medal, and GONE frees its layout space.
        if (rank == 1) {
            medalView.setImageDrawable(context.getResources().getDrawable(R.drawable.square_mission_medal_gold));
            medalView.setVisibility(VISIBLE);
        } else if (rank == 2) {
            medalView.setImageDrawable(context.getResources().getDrawable(R.drawable.square_mission_medal_silver));
            medalView.setVisibility(VISIBLE);
        } else if (rank == 3) {
            medalView.setImageDrawable(context.getResources().getDrawable(R.drawable.square_mission_medal_bronze));
            medalView.setVisibility(VISIBLE);
        } else {
            medalView.setVisibility(GONE);
        }


    }
}
