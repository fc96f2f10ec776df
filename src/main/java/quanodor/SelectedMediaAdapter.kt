/*
 * Shows the chosen pictures as an ordered strip, each with a cover thumbnail, a 1-based position
 * number and a delete button. The adapter owns one list, which setPictures, addPicture,
 * removePicture and moveItem change, and each of them then redraws the whole strip. Taps on delete
 * and on the cover go to lambdas set by the caller, and a move reports the pictures that end up at
 * its two endpoints. getPictureList returns the live list itself, so changes made through it skip
 * the redraw.
 */
package quanodor

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.belsaren.quanodor.gallery.R
import com.belsaren.quanodor.gallery.model.Picture
import java.util.ArrayList
import java.util.Collections

class SelectedMediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var pictureClickListener: ((Picture) -> Unit)? = null
    private var previewClickListener: ((ArrayList<Picture>, Int) -> Unit)? = null
    private var swapListener: ((Picture, Picture) -> Unit)? = null
    private val pictures = arrayListOf<Picture>()

    fun getPictureClickListener(): ((Picture) -> Unit)? = pictureClickListener

    fun setPictureClickListener(listener: ((Picture) -> Unit)?) {
        pictureClickListener = listener
    }

    fun setPreviewClickListener(listener: ((ArrayList<Picture>, Int) -> Unit)?) {
        previewClickListener = listener
    }

    fun getPreviewClickListener(): ((ArrayList<Picture>, Int) -> Unit)? = previewClickListener

    fun setSwapListener(listener: ((Picture, Picture) -> Unit)?) {
        swapListener = listener
    }

    /**
     * Moves one picture by adjacent swaps, so the items in between each shift one step: moving 0
     * to 2 in [A,B,C] swaps 0↔1 and then 1↔2, giving [B,C,A], and the swap listener gets B and A.
     * Equal positions swap nothing and report the same picture twice, and positions outside the
     * list throw.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(pictures, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(pictures, i, i - 1)
            }
        }

        swapListener?.invoke(pictures[fromPosition], pictures[toPosition])
        notifyDataSetChanged()
    }

    fun getPictureList(): ArrayList<Picture> = pictures

    /**
     * Clears the list and then copies the given items in, so the adapter keeps its own list and
     * not the caller's.
     */
    fun setPictures(pictures: List<Picture>) {
        this.pictures.clear()
        this.pictures.addAll(pictures)

        notifyDataSetChanged()
    }

    fun addPicture(picture: Picture) {
        pictures.add(picture)

        notifyDataSetChanged()
    }

    /**
     * Matches by path with TextUtils.equals, so two null paths also match. With duplicate paths
     * the last match is removed, and a miss leaves the list as it was but still redraws.
     */
    fun removePicture(picture: Picture) {
        var index = -1
        pictures.forEachIndexed { i, selected ->
            if (TextUtils.equals(selected.path, picture.path)) {
                index = i
            }
        }
        if (index >= 0) {
            pictures.removeAt(index)
        }

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_selected_album_media, parent, false)

        return SelectedMediaViewHolder(view)
    }

    override fun getItemCount(): Int = pictures.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull makes a stale position bind nothing instead of throwing.
        val item = pictures.getOrNull(position)
        item?.let {
            (holder as? SelectedMediaViewHolder)?.let { holder ->
                holder.getCoverView()?.let {
                    val context = holder.itemView.context
                    // CenterCrop runs before the rounding transform, and the placeholder drawable
                    // shows both while loading and on failure.
                    Glide.with(holder.itemView.context)
                        .load(item.path)
                        .placeholder(R.drawable.shape_album_cover_placeholder)
                        .error(R.drawable.shape_album_cover_placeholder)
                        .transform(
                            CenterCrop(),
                            RoundedCornersTransform(context, 4)
                        )
                        .into(it)
                }

                // Shows the 1-based order, so the first picture reads "1".
                holder.getIndicatorView()?.text = (position + 1).toString()
                holder.getDeleteView()?.setOnClickListener {
                    pictureClickListener?.invoke(item)
                }
                holder.getCoverView()?.setOnClickListener {
                    // Passes the live list and the position captured at bind time; every change
                    // redraws all rows, so that position is rebound after each change.
                    previewClickListener?.invoke(pictures, position)
                }
            }
        }
    }
}
