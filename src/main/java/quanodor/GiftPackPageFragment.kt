/*
 * Builds one page from values passed to newInstance: they travel in the arguments bundle, so they
 * survive the system re-creating the fragment, and onViewCreated reads them back into the picture,
 * icon and title views.
 */
package quanodor

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.ptu.photoeditor.R

/**
 * One day's page of the gift pack dialog: the day's picture (the cloud-set URL, or the built-in
 * picture while it is unset or loading), the reward icon and the reward title.
 */
class GiftPackPageFragment : Fragment() {

    companion object {
        fun newInstance(defaultImgRes: Int, imgUrl: String?, iconRes: Int, title: String): GiftPackPageFragment {
            val fragment = GiftPackPageFragment()
            // These keys must match the ones read in onViewCreated.
            fragment.arguments = Bundle().apply {
                putInt("default_img", defaultImgRes)
                putString("img_url", imgUrl)
                putInt("icon", iconRes)
                putString("title", title)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gift_pack_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A page made without newInstance has no arguments and keeps the layout's own content.
        val args = arguments ?: return
        val defaultImg = args.getInt("default_img")
        val imgUrl = args.getString("img_url")
        val imageView = view.findViewById<ImageView>(R.id.iv_gift_img)
        // A null or empty URL shows the built-in picture at once; otherwise Glide shows it while
        // loading and again if the load fails.
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(defaultImg)
        } else {
            Glide.with(this).load(imgUrl).placeholder(defaultImg).error(defaultImg).into(imageView)
        }
        view.findViewById<ImageView>(R.id.iv_gift_icon).setImageResource(args.getInt("icon"))
        view.findViewById<TextView>(R.id.tv_gift_title).text = args.getString("title")
    }
}
