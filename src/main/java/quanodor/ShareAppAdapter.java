/*
 * RecyclerView adapter for a row of share targets, capped at maxCount cells; when there are more
 * apps than the cap, the last cell becomes a "more" entry. Binding stores either the ShareAppInfo
 * or null as the icon's tag, and one shared click listener reads that tag to call onAppSelected or
 * onMoreClicked, so binding and clicking must agree on it.
 */
package quanodor;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennomex.camera.lite.socialshare.R;
import com.fennomex.camera.lite.utils.AppIconLoader;

import java.util.ArrayList;
import java.util.List;

public class ShareAppAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ShareAppInfo> items;
    private LayoutInflater inflater;
    private int maxCount = 5;//默认5个

    private ShareAppListener listener;


    public ShareAppAdapter(Context context, List<ShareAppInfo> shareAppInfos, ShareAppListener listener) {
        this.context = context;
        // The list itself is copied, so later changes to the caller's list don't reach the
        // adapter; a null list yields no cells.
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        if (shareAppInfos != null) {
            this.items.addAll(shareAppInfos);
        }
    }

    /**
     * There is no check and no notify call here: a new cap shows only after the caller refreshes
     * the adapter, and 0 hides every cell.
     */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ShareAppViewHolder)holder, position);
    }

    public ShareAppViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ShareAppViewHolder(inflater.inflate(R.layout.item_share_app, parent, false));
    }

    public void bindItemViewHolder(ShareAppViewHolder holder, int position) {
        // With maxCount 5 and 8 apps, positions 0 to 3 show apps 0 to 3 and position 4 becomes
        // "more"; with exactly 5 apps, all five are shown.
        if (position == maxCount - 1 && items.size() > maxCount) {
            holder.icon.setImageResource(R.drawable.common_icon_more);
            holder.label.setText(R.string.store_more);
            // The click listener recognises the "more" cell by this null tag.
            holder.icon.setTag(null);
        } else {
            ShareAppInfo pickShareAppInfo = items.get(position);
            // Only a preset first item gets the divider. Every other app branch hides it, because
            // holders are reused and would otherwise keep a divider from an earlier binding.
            if (position == 0 && pickShareAppInfo.isPreset()) {
                holder.icon.setImageResource(pickShareAppInfo.getIconRes());
                holder.label.setText(pickShareAppInfo.getAppName());
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                if (pickShareAppInfo.isPinned()) {
                    holder.divider.setVisibility(View.GONE);
                    holder.icon.setImageResource(pickShareAppInfo.getIconRes());
                    holder.label.setText(pickShareAppInfo.getAppName());
                } else {
                    holder.divider.setVisibility(View.GONE);
                    // If the component cannot be found, the exception is swallowed and the icon
                    // and label keep whatever this holder showed before.
                    try {
                        ComponentName componentName = new ComponentName(pickShareAppInfo.getPackageName(), pickShareAppInfo.getLauncherName());
                        // Tries the app icon loader first and falls back to the package manager's
                        // activity icon when it returns null.
                        Drawable d = AppIconLoader.loadIcon(context, componentName.getPackageName(), componentName.getClassName());
                        if (d == null) {
                            d = context.getPackageManager().getActivityIcon(componentName);
                        }
                        holder.icon.setImageDrawable(d);
                        holder.label.setText(pickShareAppInfo.getAppName());
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
            holder.icon.setTag(pickShareAppInfo);
        }
        holder.icon.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of the list size and maxCount, for example 5 for 8 apps.
        return items == null ? 0 : ((items.size() > maxCount) ? maxCount : items.size());
    }


    /**
     * One listener instance serves every cell and is set again on each bind; a null listener makes
     * clicks do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }
            Object tag = v.getTag();
            if (tag == null) {
                // 说明是更多
                listener.onMoreClicked();
            } else if (tag instanceof ShareAppInfo) {
                ShareAppInfo pickShareAppInfo = (ShareAppInfo) tag;
                listener.onAppSelected(pickShareAppInfo);
            }
        }
    };


    public static interface ShareAppListener {
        void onAppSelected(ShareAppInfo pickShareAppInfo);
        void onMoreClicked();
    }

    static class ShareAppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        View divider;

        ShareAppViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.share_app_icon_view);
            label = v.findViewById(R.id.share_app_name);
            divider = v.findViewById(R.id.view_line);
        }
    }
}
