/*
 * Offers a dialog for setting an image file as the lock screen wallpaper, the home screen
 * wallpaper, or both. Each choice launches a coroutine in the main scope that shows a loading
 * dialog, then decodes, scales and crops the image on the IO dispatcher and hands it to
 * WallpaperManager. When that step succeeds, it dismisses the loading dialog and shows a toast.
 * The decoded bitmap, its crop rect and the screen size are kept in fields and reused when the
 * same path is set again. After cancelJob runs, the callbacks launch nothing because the scope is
 * null.
 */
package quanodor

import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.ptu.photoeditor.R
import com.belsaren.quanodor.free.CameraApp
import com.fennomex.camera.base.DisplayUtils
import com.fennomex.camera.lite.statistics.StatisticsEvents
import com.fennomex.camera.lite.utils.ToastUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.max

class WallpaperSetter {
  private var path: String? = null

  private var bitmap: Bitmap? = null

  private var screenSize: Point? = null

  private var cropRect: Rect? = null

  private var dialog: SetWallpaperDialog? = null

  private var progressDialog: LoadingDialog? = null

  private var scope: CoroutineScope? = MainScope()

  /**
   * An image passes only if its size can be read and it is at least 720 wide and 1280 tall, so a
   * 1280x720 landscape image fails.
   */
  fun isLargeEnough(path: String): Boolean {
    val size = DisplayUtils.getImageSize(CameraApp.getInstance(), path)
    if (size != null) {
      if (size.width < 720 || size.height < 1280) {
        return false
      }
      return true
    }
    return false
  }

  /**
   * Does nothing unless the file exists and the context can host a fragment. The dialog instance
   * is reused, but its three callbacks are reassigned on every call so they capture the latest
   * context and path.
   */
  fun showSettingDialog(context: Context, path: String) {
    if (File(path).exists() && context is FragmentActivity) {
      //执行设置
      if (dialog == null) {
        dialog = SetWallpaperDialog()
      }

      dialog?.lockScreenCallback = {
        StatisticsEvents.trackCategorizedResult("cl_setbg", type = "locksreen")
        //设置锁屏
        scope?.launch {
          //show progress
          if (progressDialog == null) {
            progressDialog = LoadingDialog(context)
          }
          progressDialog?.setMessage(R.string.wallpaper_setting)
          DialogUtils.show(progressDialog)
          // A false result means an exception was caught or the lock screen is unsupported; in
          // either case the progress dialog is still dismissed but no toast appears.
          val result = withContext(Dispatchers.IO) {
            setLockScreen(context, path)
          }
          DialogUtils.dismiss(progressDialog)
          if (result) {
            displayAlreadySetToast(context)
          }
        }
      }

      dialog?.wallpaperCallback = {
        StatisticsEvents.trackCategorizedResult("cl_setbg", type = "desktop")

        //设置桌面
        scope?.launch {
          //show progress
          if (progressDialog == null) {
            progressDialog = LoadingDialog(context)
          }
          progressDialog?.setMessage(R.string.wallpaper_setting)
          DialogUtils.show(progressDialog)
          val result = withContext(Dispatchers.IO) {
            setHomeScreen(context, path)
          }
          DialogUtils.dismiss(progressDialog)
          if (result) {
            displayAlreadySetToast(context)
          }
        }
      }

      dialog?.bothCallback = {
        StatisticsEvents.trackCategorizedResult("cl_setbg", type = "both")

        //设置两者
        scope?.launch {
          //show progress
          if (progressDialog == null) {
            progressDialog = LoadingDialog(context)
          }
          progressDialog?.setMessage(R.string.wallpaper_setting)
          DialogUtils.show(progressDialog)
          val result = withContext(Dispatchers.IO) {
            setBoth(context, path)
          }
          DialogUtils.dismiss(progressDialog)
          if (result) {
            displayAlreadySetToast(context)
          }
        }
      }

      dialog?.show(context.supportFragmentManager, "wallpaperSetting")
    }
  }

  /**
   * Once the scope is cancelled and cleared, this instance cannot start wallpaper jobs again.
   */
  fun cancelJob() {
    scope?.cancel()
    scope = null
  }

  private fun setHomeScreen(context: Context, path: String): Boolean {
    return try {
      loadBitmap(context, path)

      val wallpaperManager = WallpaperManager.getInstance(context)
      // From API N onward, only the crop rect region is used, backup is allowed, and FLAG_SYSTEM
      // limits the change to the home screen. Older versions take the whole bitmap.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        wallpaperManager.setBitmap(bitmap, cropRect, true, WallpaperManager.FLAG_SYSTEM)
      } else {
        wallpaperManager.setBitmap(bitmap)
      }
      true
    } catch (e: Exception) {
      false
    }
  }

  /**
   * Setting only the lock screen needs API N, so older devices get false.
   */
  private fun setLockScreen(context: Context, path: String): Boolean {
    try {
      loadBitmap(context, path)

      val wallpaperManager = WallpaperManager.getInstance(context)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        wallpaperManager.setBitmap(bitmap, cropRect, true, WallpaperManager.FLAG_LOCK)
        return true
      }
      //不支持
      return false
    } catch (e: Exception) {
      return false
    }
  }

  /**
   * The lock screen result is ignored, and only the home screen result decides the toast. The
   * second loadBitmap call returns early because the path is cached.
   */
  private fun setBoth(context: Context, path: String): Boolean {
    setLockScreen(context, path)
    return setHomeScreen(context, path)
  }

  private fun loadBitmap(context: Context, path: String) {
    // The screen size is measured once and reused for every later image.
    var screenSize = this.screenSize
    if (screenSize == null) {
      screenSize = getScreenSize(context)
      this.screenSize = screenSize
    }

    // Reuses the cached bitmap only when the path matches and the bitmap has not been recycled.
    if (path == this.path && bitmap?.isRecycled == false) {
      return
    }

    this.path = path
    val imageSize = DisplayUtils.getImageSize(context, path)
    if (imageSize != null) {
      // Taking the larger ratio makes the scaled image cover the screen in both directions. For a
      // 1080x2400 screen and a 2160x3840 image, the ratios are 0.5 and 0.625, so the image scales
      // to 1350x2400.
      val scale = max(screenSize.x * 1f / imageSize.width, screenSize.y * 1f / imageSize.height)
      val original = BitmapFactory.decodeFile(path)
      val scaledBitmap = if (scale != 1f) {
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        val temp = Bitmap.createBitmap(original, 0, 0, original.width, original.height, matrix, true)
        // The decoded original is recycled once the scaled copy exists, so only one full bitmap is
        // kept.
        original.recycle()
        temp
      } else {
        original
      }
      // In the example above, cropX is (1350-1080)/2 = 135 and cropY is 0, giving Rect(135, 0,
      // 1215, 2400), which is exactly screen sized. With integer division, an odd overflow such as
      // 1081 gives cropX 0, leaving the rect one pixel wider than the screen.
      val cropX = (scaledBitmap.width - screenSize.x) / 2
      val cropY = (scaledBitmap.height - screenSize.y) / 2
      this.cropRect = Rect(cropX, cropY, scaledBitmap.width - cropX, scaledBitmap.height - cropY)
      this.bitmap = scaledBitmap
    }
  }

  private fun getScreenSize(context: Context): Point {
    val point = Point()
    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    // getRealSize reports the full display, including areas taken by system bars.
    wm.defaultDisplay.getRealSize(point)
    return point
  }

  private fun displayAlreadySetToast(context: Context) {
    ToastUtils2.show(context, R.string.already_set_wallpaper)
  }
}
