/*
 * Each call to bind rebuilds the header row from scratch: it removes every child of the mission
 * container, then inflates one square_item_mission view per mission, in list order. A null list
 * leaves the header empty. Each child's click is tied to its own mission and goes to the listener
 * passed to create, which may be null.
 */
package quanodor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.square.bean.Mission;
import com.bumptech.glide.Glide;
import com.ptu.photoeditor.R;

import java.util.List;

/** The square's missions header: each mission's picture, name and description in a row; a tap opens the mission. */
public class MissionViewHolder extends BaseViewHolder {
    private final SquareContract.ItemListener listener;
    private final LinearLayout missionList;

    private MissionViewHolder(View itemView, SquareContract.ItemListener listener) {
        super(itemView);
        this.listener = listener;
        missionList = itemView.findViewById(R.id.ll_square_missions);
    }

    public static MissionViewHolder create(Context context, SquareContract.ItemListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.square_item_mission_header, null, false);
        // Inflated without a parent, the view gets RecyclerView params here so it spans the list's
        // width and wraps its height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MissionViewHolder(view, listener);
    }

    public void bind(List<Mission> missions) {
        missionList.removeAllViews();
        if (missions == null) return;
        for (Mission mission : missions) {
            // Inflating against missionList without attaching keeps the layout's own size params;
            // addView below attaches the view.
            View item = LayoutInflater.from(itemView.getContext()).inflate(R.layout.square_item_mission, missionList, false);
            ImageView picture = item.findViewById(R.id.iv_mission_picture);
            Glide.with(picture).load(mission.getThumbnailUrl()).placeholder(R.drawable.a_logo_app_placeholder_icon).into(picture);
            ((TextView) item.findViewById(R.id.tv_mission_name)).setText(mission.getName());
            ((TextView) item.findViewById(R.id.tv_mission_desc)).setText(mission.getDesc());
            item.setOnClickListener(v -> {
                if (listener != null) listener.onMissionClick(mission);
            });
            missionList.addView(item);
        }
    }
}
