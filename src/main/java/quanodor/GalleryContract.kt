package quanodor

import android.app.Activity

/**
 * 相册 ,界面
 */
interface GalleryContract {

    /**
     * Presenter for the gallery list: loading, item taps and lifecycle hooks.
     */
    interface GalleryPresenterBase : BasePresenter {

        fun loadPictures() {}
        fun onItemClick(info: Any)
        fun isAutoLoad(): Boolean
        fun onStart()
        fun onStop()
        fun onDestroy()

        /** True when the screen may go back. */
        fun onBackPressed(): Boolean = true
    }

    interface GalleryListView : BaseView {

        fun setPresenter(presenter: BasePresenter?)

        /**
         * The entries may be of any type.
         */
        fun showPictures(pictures: List<Any>)
        fun getActivity():Activity?
    }

}
