/*
 * Shows ErrorInfo entries as privilege rows, each with its text and icon. One selection type lives
 * on the adapter and applies to every row it binds. Type 1 tints both the text and the icon with a
 * fixed color; any other value uses the plain icon and sets no text color. setSelectedType only
 * stores the value, so rows that are already bound change only when they are bound again.
 */
package quanodor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fennomex.camera.account.R
import com.fennomex.camera.lite.utils.DrawableUtils

class PrivilegeAdapter(
    private val privileges: List<ErrorInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, which selects the untinted style.
     */
    private var selectedType: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscribe_privilege_test_b, parent, false)
        return PrivilegeViewHolder(view)
    }

    override fun getItemCount(): Int = privileges.size

    fun setSelectedType(type: Int) {
        selectedType = type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only creates PrivilegeViewHolder, so this check passes for every row
        // this adapter makes.
        if (holder is PrivilegeViewHolder) {
            val data = privileges[position]
            holder.bind(data, selectedType)
        }
    }

    class PrivilegeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val privilegeText: TextView = view.findViewById(R.id.tvPrivilege)
        private val privilegeIcon: ImageView = view.findViewById(R.id.ivPrivilege)

        fun bind(data: ErrorInfo, selectedType: Int) {
            privilegeText.text = data.text
            // In type 1, DrawableUtils builds a tinted copy of the icon in the same color as the
            // text, instead of setting the resource directly.
            if (selectedType == 1) {
                val textColor = ContextCompat.getColor(
                    privilegeText.context,
                    R.color.color_4d1c190e
                )
                privilegeText.setTextColor(textColor)
                privilegeIcon.setImageDrawable(
                    DrawableUtils.getTintedDrawable(privilegeIcon.context, data.iconRes, textColor)
                )
            } else {
                privilegeIcon.setImageResource(data.iconRes)
            }
        }
    }
}
