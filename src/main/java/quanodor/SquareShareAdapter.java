/*
 * RecyclerView adapter that lays out share targets as square cells of fixed width, in one of two
 * styles. Style 1 uses three columns, the cancel item layout, an orange "more" icon and an item's
 * own icon resource when it has one. Any other style uses four columns and always loads the
 * launcher icon. As in ShareAppAdapter, a null icon tag marks the "more" cell and the shared click
 * listener dispatches on that tag.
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

public class SquareShareAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<ShareAppInfo> items;
    private LayoutInflater inflater;
    private SquareShareListener listener;
    private int itemWidth;
    private int style = 0;
    private int maxCount = 8;//默认8个
    public interface SquareShareListener {
        void onAppSelected(ShareAppInfo pickShareAppInfo);

        void onMoreClicked();
    }

    public SquareShareAdapter(Context context,List<ShareAppInfo> shareAppInfos,SquareShareListener listener,int style) {
        this.context = context;
        this.items = new ArrayList<ShareAppInfo>();
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.style = style;
        int colCount = 4;
        if (this.style == 1) {
            colCount = 3;
        }
        // Cell width is the screen width minus 10 dp on each side, divided by the column count. On
        // a 1080 px screen where 10 dp is 30 px, four columns give (1080 - 60) / 4 = 255 px and
        // three give 340 px; the cast drops any fraction.
        itemWidth = (int) (((float) context.getResources().getDisplayMetrics().widthPixels - ScreenUtils.dpToPx(context, 10f) * 2) / colCount); //去除item间的间隔
        if (shareAppInfos != null) {
            this.items.addAll(shareAppInfos);
        }
    }

    public void setMaxCount(int count) {
        // Zero or negative values are ignored and the cap stays as it was; the adapter is not
        // notified.
        if (count > 0) {
            maxCount = count;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((SquareShareViewHolder)holder,position);
    }

    public SquareShareViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (style == 1) {
            return new SquareShareViewHolder(inflater.inflate(R.layout.square_share_item_view_cancel, parent, false), itemWidth);
        }
        return new SquareShareViewHolder(inflater.inflate(R.layout.square_share_item_view, parent, false), itemWidth);

    }

    public void bindItemViewHolder(SquareShareViewHolder holder, int position) {
        // With the default cap of 8 and 12 apps, cells 0 to 6 show apps and cell 7 becomes "more".
        if (items.size() > maxCount && position == maxCount - 1) {
            if (style == 1) {
                holder.icon.setImageResource(R.drawable.icon_share_more_orange);
            }else {
                holder.icon.setImageResource(R.drawable.share_with_more_icon);
            }

            holder.label.setText(R.string.store_more);
            holder.icon.setTag(null);
        } else {
            ShareAppInfo pickShareAppInfo = items.get(position);
            // A resource id of 0 or less counts as none, so the launcher icon is loaded instead.
            if (style == 1 && pickShareAppInfo.getIconRes() > 0) {
                holder.icon.setImageResource(pickShareAppInfo.getIconRes());
            } else {
                // If the component cannot be found, the exception is swallowed and the icon keeps
                // its previous drawable, while the label below is still set.
                try {
                    ComponentName componentName = new ComponentName(pickShareAppInfo.getPackageName(), pickShareAppInfo.getLauncherName());
                    Drawable d = AppIconLoader.loadIcon(context, componentName.getPackageName(), componentName.getClassName());
                    if (d == null) {
                        d = context.getPackageManager().getActivityIcon(componentName);
                    }
                    holder.icon.setImageDrawable(d);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            holder.label.setText(pickShareAppInfo.getAppName());
            holder.icon.setTag(pickShareAppInfo);
        }
        holder.icon.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : ((items.size()>maxCount) ?maxCount:items.size());
    }


    static class SquareShareViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        SquareShareViewHolder(View v,int width) {
            super(v);
            // Inflating with the parent and attachToRoot false gives the view layout params from
            // that parent, so they can be read here and their width replaced with the computed
            // cell width.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = width;
            v.setLayoutParams(params);
            icon = v.findViewById(R.id.share_app_icon_view);
            label = v.findViewById(R.id.share_app_name);
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored.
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
}
