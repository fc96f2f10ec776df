/*
 * Binds one menu item to an icon and a label, and forwards clicks on the row to the listener.
 * bind() stores the item as the row's tag and onClick reads it back, so a row must be bound before
 * it is clicked.
 */
package quanodor;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.edit.R;
import com.fennomex.camera.lite.utils.ClickUtils;

public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView icon;

    TextView nameView;

    ItemListener listener;

    public MenuViewHolder(View itemView, ItemListener listener) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv_icon);
        nameView = itemView.findViewById(R.id.tv_name);
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    public void bind(ItemView item) {
        int color = itemView.getContext().getResources().getColor(R.color.common_normal_text_color);
        nameView.setTextColor(color);
        if(item.isSelected()){
            icon.setImageResource(item.getInfo().selectedIconRes);
            nameView.setText(item.getInfo().selectedName);
        }
        else {
            icon.setImageResource(item.getInfo().iconRes);
            nameView.setText(item.getInfo().name);
        }
        itemView.setTag(item);

        // Disabled items are drawn at 30% opacity, and onClick ignores them.
        if(item.getInfo().disabled){
            nameView.setAlpha(0.3f);
            icon.setAlpha(0.3f);
        }
        else{
            nameView.setAlpha(1.0f);
            icon.setAlpha(1.0f);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils.isValidClick rejects are dropped before the item is looked up.
        if(!ClickUtils.isValidClick()) {
            return;
        }
        ItemView item = (ItemView) v.getTag();
        if(item.getInfo().disabled) {
            return;
        }
        // With a null listener, clicks do nothing.
        if (listener != null) {
            listener.onItemClick(item);
        }
    }
}
