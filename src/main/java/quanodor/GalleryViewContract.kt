/*
 * AbstractGalleryPresenter supplies no-op lifecycle and refresh hooks, so subclasses override only
 * what they use and must still implement click handling, auto-load and destroy. GalleryView adds
 * ad-item display, picture-list display and direct access to its RecyclerView.
 */
package quanodor

import androidx.recyclerview.widget.RecyclerView
import com.belsaren.quanodor.gallery.model.Picture

interface GalleryViewContract {

    abstract class AbstractGalleryPresenter : GalleryPresenterExtra {
        override fun onStart() {

        }

        override fun onStop() {

        }

        override fun onPause() {

        }

        override fun onResume() {

        }

        override fun onRefresh() {
        }
    }

    interface GalleryPresenterExtra : GalleryContract.GalleryPresenterBase {

        fun onPause()

        fun onResume()

        fun onRefresh()

    }

    interface GalleryView : GalleryContract.GalleryListView {
        fun showItem(position: Int, item: NativeAdBean)
        fun showItemAnimated(position: Int, item: NativeAdBean, animated: Boolean)
        override fun hideLoading()
        fun showPictureList(pictures: List<Picture>)
        val recyclerView: RecyclerView
    }
}
