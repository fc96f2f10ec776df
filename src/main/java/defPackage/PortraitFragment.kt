/*
 * Shows a three-column photo grid with a Lottie loading panel above it, and runs that panel
 * through a small state machine as lists arrive from the presenter given to setPresenter.
 * Visibility hints and lifecycle callbacks start, resume or stop the presenter, and the presenter
 * pushes lists into showPictures, which moves loadingState from NORMAL through BIG_LOADING,
 * SMALL_LOADING and LOADING_COMPLETE to HIDE_LOADING. Each step is a 500 ms ValueAnimator that is
 * built once and reused, and the steps are chained through end listeners: shrink, then a
 * check-mark fade-in, then a slide that pulls the grid up while the panel fades. recyclerView.tag
 * holds the grid's starting top margin for that slide.
 */
package defPackage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bolts.Task
import com.airbnb.lottie.LottieAnimationView
import com.ellevan.edit.R
import com.belsaren.quanodor.free.widget.GuideAnimationLoader
import com.belsaren.quanodor.gallery.model.LoadingState
import com.fennomex.camera.lite.utils.DeviceUtils
import java.lang.ref.WeakReference
import quanodor.BaseFragment
import quanodor.BasePresenter
import quanodor.GalleryAdapter2
import quanodor.GalleryCallback
import quanodor.FreeGalleryContract

class PortraitFragment : BaseFragment(), FreeGalleryContract.FreeGalleryListView, GalleryCallback {
  private var loadingState: LoadingState = LoadingState.NORMAL
  private lateinit var loadingViewImg: LottieAnimationView
  private lateinit var loadingTitleTxt: TextView
  private lateinit var loadingViewLayout: View
  private lateinit var noPhotoLayout: View
  private lateinit var layoutManager: GridLayoutManager
  /**
   * isFirstShow makes handleVisibility call start() instead of onStart(). isFirstVisibleHint
   * swallows the first setUserVisibleHint call. pendingVisibleHint carries a visible hint that
   * arrived before the view existed.
   */
  private var isFirstShow = true
  private var isFirstVisibleHint = true
  private var pendingVisibleHint = false

  /**
   * Set when small loading begins; in non-free mode the panel only slides away when a later
   * showPictures call comes more than 10000 ms after this time.
   */
  private var loadingStartTime = 0L
  /**
   * Set when completion is requested while the shrink animation is still running, so the shrink's
   * end listener starts completion afterward.
   */
  private var pendingLoadingComplete = false
  private lateinit var recyclerView: RecyclerView
  private var presenter: FreeGalleryContract.FreeGalleryPresenter? = null
  private var smallLoadingAnimator: ValueAnimator? = null
  private var hideAnimator: ValueAnimator? = null
  private var completeAnimator: ValueAnimator? = null

  /**
   * Makes header rows span all three grid columns while every other item takes one column, so each
   * header fills a full row.
   */
  class PortraitSpanSizeLookup(parentFragment: PortraitFragment) : GridLayoutManager.SpanSizeLookup() {
    /**
     * Held weakly so the layout manager's lookup does not keep the fragment alive; once the
     * fragment is cleared, every position gets span 1.
     */
    private val fragmentRef: WeakReference<PortraitFragment> = WeakReference(parentFragment)

    override fun getSpanSize(position: Int): Int {
      val fragment: PortraitFragment? = fragmentRef.get()
      if (fragment != null) {
        val adapter: GalleryAdapter2? = fragment.photosAdapter3
        if (adapter != null && adapter.isHeaderPosition(position)) {
          return 3
        }
      }
      return 1
    }
  }

  /**
   * Created on the first read from the current context; lazy caches the result, so a first read
   * made while there is no context keeps null for the fragment's lifetime.
   */
  private val photosAdapterLazy: GalleryAdapter2? by lazy {
    context?.let { GalleryAdapter2(it) }
  }
  private val photosAdapter3: GalleryAdapter2?
    get() = photosAdapterLazy

  fun getHostActivity(): Activity? {
    return activity
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    // Inflate the layout for this fragment
    return inflater.inflate(com.ptu.photoeditor.R.layout.fragment_portrait, container, false)
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    loadingViewImg = view.findViewById(R.id.la_loading_view)
    loadingTitleTxt = view.findViewById(R.id.tv_loading_title)
    loadingViewLayout = view.findViewById(R.id.ll_loading_view)
    noPhotoLayout = view.findViewById(R.id.no_photo_gallery_layout)

    layoutManager = GridLayoutManager(context, MIN_SPAN_COUNT)
    recyclerView = view.findViewById(R.id.list_view)
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = photosAdapter3

    // Lottie loads the images that the animation JSON refers to from the anim assets folder.
    loadingViewImg.setImageAssetsFolder("anim")
    GuideAnimationLoader.playGuide(loadingViewImg, "portrait_scan.json")

    // Must run after layoutManager is assigned, because it sets the span lookup on that lateinit
    // field.
    setupAdapterAndSpans()
    // A visible hint that arrived before the view was created is replayed here, now that the
    // loading views exist.
    if (pendingVisibleHint) {
      pendingVisibleHint = false
      handleVisibility()
    }
  }

  private fun setupAdapterAndSpans() {
    photosAdapter3?.setItemListener(this)
    layoutManager.spanSizeLookup = PortraitSpanSizeLookup(this)
  }

  /**
   * The first hint is ignored whatever its value. A visible hint with no view is deferred to
   * onViewCreated, and a hidden hint cancels any deferred one and stops the presenter.
   */
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isFirstVisibleHint) {
      isFirstVisibleHint = false
      return
    }
    if (isVisibleToUser) {
      if (view == null) {
        pendingVisibleHint = true
        return
      }
      handleVisibility()
    } else {
      pendingVisibleHint = false
      pausePresenter()
    }
  }

  override fun onItemClick(view: View?, position: Int) {
    photosAdapter3?.getItem(position)?.let {
      presenter?.onItemClick(it)
    }
  }


  override fun onItemLongClick(view: View?, position: Int): Boolean {
    return false
  }

  /**
   * The presenter!! reads below are reached only after isActivityUnavailable, which returns true
   * when presenter is null.
   */
  override fun showPictures(data: List<Any>) {
    if (isActivityUnavailable()) {
      return
    }
    // An empty list in free mode shows the no-photo layout, which also hides the loading panel.
    if (data.isEmpty()) {
      if (presenter!!.isFreeMode()) {
        showNoPhotoLayout()
      }
    } else {
      noPhotoLayout.visibility = View.GONE
    }
    photosAdapter3?.let {
      // Example: from BIG_LOADING in free mode with photos, showSmallLoading starts the shrink and
      // sets SMALL_LOADING. Completion is therefore requested while the shrink is running and
      // waits until it ends.
      if (loadingState != LoadingState.NORMAL) {
        if (loadingState == LoadingState.BIG_LOADING) {
          showSmallLoading()
        }
        if (presenter!!.isFreeMode()) {
          if (data.isEmpty()) {
            hideLoadingView()
          } else {
            if (loadingState == LoadingState.SMALL_LOADING) {
              startLoadingCompleteAnimation()
            } else {
              hideLoadingView()
            }
          }
        } else {
          // The first call after BIG_LOADING never passes this test, because showSmallLoading has
          // just reset loadingStartTime.
          if (loadingState == LoadingState.SMALL_LOADING && Math.abs(System.currentTimeMillis() - loadingStartTime) > 10000) {
            startHideAnimation()
          }
        }
      } else {
        hideLoadingView()
      }
      it.setItems(data)
    }
  }

  override fun setPresenter(presenter: BasePresenter?) {
    // The cast throws if it is given null or any other presenter type.
    this.presenter = presenter as FreeGalleryContract.FreeGalleryPresenter
  }

  override fun onResume() {
    super.onResume()
    presenter?.onStart()
  }

  override fun onPause() {
    super.onPause()
    presenter?.onStop()
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onDestroy() {
    super.onDestroy()
    presenter?.onDestroy()
    presenter = null
  }

  /**
   * Returns false only when a presenter exists and its onBackPressed returns false; with no
   * presenter it returns true.
   */
  override fun onBackPressed(): Boolean {
    return presenter?.onBackPressed() != false
  }


  private fun pausePresenter() {
    presenter?.onStop()
  }


  /**
   * The loading panel is chosen only while the state is still NORMAL, so showing the tab again
   * does not restart it.
   */
  private fun handleVisibility() {
    if (isFirstShow) {
      isFirstShow = false
      presenter?.start()
    } else {
      presenter?.onStart()
    }
    if (loadingState == LoadingState.NORMAL) {
      hideOrShowLoading()
    }
  }

  private fun hideOrShowLoading() {
    // A device level of 6 or more skips the loading panel entirely; lower levels show the big
    // animation.
    if (DeviceUtils.getDeviceLevel() >= 6) {
      hideLoadingView()
    } else {
      showBigLoading()
    }
  }


  /**
   * Always records HIDE_LOADING, but changes views only while the panel is visible, so a repeat
   * call changes no views. It re-pins the grid to the parent top and releases the Lottie animation
   * and its bitmap.
   */
  private fun hideLoadingView() {
    loadingState = LoadingState.HIDE_LOADING
    if (loadingViewLayout.visibility == View.VISIBLE) {
      loadingViewImg.visibility = View.GONE
      loadingViewLayout.visibility = View.GONE
      (recyclerView.layoutParams as ConstraintLayout.LayoutParams).apply {
        topToBottom = ConstraintLayout.LayoutParams.UNSET
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        recyclerView.layoutParams = this
      }
      loadingViewImg.cancelAnimation()
      loadingViewImg.setImageBitmap(null)
    }
  }

  /**
   * Pins the grid to the parent top with a margin equal to the panel's bottom, so the grid stays
   * where it is while its margin can be animated. Example: a panel top of 40 and a height of 300
   * give a margin of 340. A non-null tag means this has already been done since the last
   * showBigLoading.
   */
  private fun alignRecyclerBelowLoading() {
    if (recyclerView.tag != null) {
      return
    }
    var top = loadingViewLayout.top + loadingViewLayout.height
    (recyclerView.layoutParams as ConstraintLayout.LayoutParams).apply {
      topToBottom = ConstraintLayout.LayoutParams.UNSET
      topToTop = ConstraintLayout.LayoutParams.PARENT_ID
      topMargin = top
      recyclerView.layoutParams = this
    }
    // Keep the starting top margin for the hide animation
    recyclerView.tag = top
  }

  private fun showNoPhotoLayout() {
    noPhotoLayout.visibility = View.VISIBLE
    hideLoadingView()
  }

  /**
   * Constrains the grid below the panel and clears the tag, so the next slide measures the panel
   * again.
   */
  private fun showBigLoading() {
    loadingState = LoadingState.BIG_LOADING
    loadingViewLayout.visibility = View.VISIBLE
    loadingViewImg.visibility = View.VISIBLE
    (recyclerView.layoutParams as ConstraintLayout.LayoutParams).apply {
      topToTop = ConstraintLayout.LayoutParams.UNSET
      topToBottom = R.id.ll_loading_view
      recyclerView.layoutParams = this
    }
    recyclerView.tag = null
    loadingViewImg.playAnimation()
  }

  /**
   * Shrinks the panel: the vertical bias goes from 0.26 to 0.06, and the image size and text
   * height move linearly from the big dimension to the small one. Example: with sizes of 200 and
   * 100 px, a value of 0.5 gives 150.
   */
  private fun showSmallLoading() {
    loadingStartTime = System.currentTimeMillis()
    loadingState = LoadingState.SMALL_LOADING
    val bigViewSize = resources.getDimension(R.dimen.portrait_loading_view_size)
    val smallViewSize = resources.getDimension(R.dimen.portrait_loading_view_min_size)
    val bigTextHeight = resources.getDimension(com.camera.menu.R.dimen.dimen_30dp)
    val smallTextHeight = resources.getDimension(R.dimen.dp_18)
    // The animator is built only once, and its listener keeps this params instance and the sizes
    // read on that first call; later calls reuse them.
    var params = loadingViewLayout.layoutParams as ConstraintLayout.LayoutParams
    if (smallLoadingAnimator == null) {
      smallLoadingAnimator = ValueAnimator.ofFloat(0f, 1f)
      smallLoadingAnimator?.duration = 500
      smallLoadingAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
          val value = animator.animatedValue as Float
          params.verticalBias = 0.26f - 0.2f * value
          val imgParams = loadingViewImg.layoutParams
          val txtParams = loadingTitleTxt.layoutParams
          val tempSize = (bigViewSize - (bigViewSize - smallViewSize) * value).toInt()
          imgParams.height = tempSize
          imgParams.width = tempSize
          val textHeight = (bigTextHeight - (bigTextHeight - smallTextHeight) * value).toInt()
          txtParams.height = textHeight

          loadingViewLayout.layoutParams = params
        }
      })
      smallLoadingAnimator?.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
          super.onAnimationEnd(animation)
          if (isActivityUnavailable()) return

          // Waits 250 ms on the UI thread and rechecks the activity, then starts the deferred
          // completion; by then the shrink has ended, so completion is not deferred again.
          if (pendingLoadingComplete) {
            Task.delay(250).onSuccess({
              if (isActivityUnavailable()) {
                return@onSuccess null
              }
              startLoadingCompleteAnimation()
              null
            }, Task.UI_THREAD_EXECUTOR)
          }
        }
      })
    }
    smallLoadingAnimator?.start()
  }

  /**
   * Deferred while the shrink is running. Otherwise it swaps the image for a check icon and the
   * done text, fades the image in from alpha 0, and starts the slide when the fade ends.
   */
  private fun startLoadingCompleteAnimation() {
    if (smallLoadingAnimator != null && smallLoadingAnimator!!.isRunning) {
      pendingLoadingComplete = true
      return
    }
    loadingState = LoadingState.LOADING_COMPLETE
    if (completeAnimator == null) {
      completeAnimator = ValueAnimator.ofFloat(0f, 1f)
      completeAnimator?.duration = 500
      completeAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
          val value = animator.animatedValue as Float
          loadingViewImg.setAlpha(value)
        }
      })
      completeAnimator?.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
          super.onAnimationStart(animation)
          loadingViewImg.setImageResource(R.drawable.checkbox_select_icon)
          loadingTitleTxt.setText(R.string.done)
          loadingViewImg.setAlpha(0f)
        }

        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          if (isActivityUnavailable()) return
          startHideAnimation()
        }
      })
    }
    completeAnimator?.start()
  }

  /**
   * Slides the grid up while fading the panel out, and hides the panel when the slide ends.
   * Example: with a stored origin of 340, a value of 0.25 gives a margin of 255 and a value of 1
   * gives 0.
   */
  private fun startHideAnimation() {
    loadingState = LoadingState.HIDE_LOADING
    if (hideAnimator == null) {
      hideAnimator = ValueAnimator.ofFloat(0f, 1f)
      hideAnimator?.duration = 500
      hideAnimator?.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
          // If the tag is still empty, align now so that the Int cast below has a stored margin.
          if (recyclerView.tag == null) {
            alignRecyclerBelowLoading()
          }
          val value = animator.animatedValue as Float
          val originTop = recyclerView.tag as Int
          val params = recyclerView.layoutParams as ConstraintLayout.LayoutParams
          val targetTop = (originTop - originTop * value).toInt()
          // Caps the margin at the stored origin.
          params.topMargin = if (targetTop <= originTop) targetTop else originTop
          recyclerView.layoutParams = params
          loadingViewLayout.setAlpha(1 - value)
        }
      })
      hideAnimator?.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {
          super.onAnimationStart(animation)
          alignRecyclerBelowLoading()
        }

        override fun onAnimationEnd(animation: Animator?) {
          super.onAnimationEnd(animation)
          if (isActivityUnavailable()) return
          hideLoadingView()
        }
      })
    }
    hideAnimator?.start()
  }

  /**
   * Checked by showPictures, by the delayed task and by the animators' end listeners; presenter
   * becomes null in onDestroy.
   */
  private fun isActivityUnavailable(): Boolean {
    return activity == null || activity!!.isFinishing || presenter == null
  }


  /**
   * Used as the grid's column count, and it matches the span of 3 given to header rows.
   */
  companion object {
    const val MIN_SPAN_COUNT = 3
  }
}
