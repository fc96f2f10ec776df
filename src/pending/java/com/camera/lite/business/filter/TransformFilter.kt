/*
 * GL image filter that draws with the crop shader and feeds it view size, gaps, crop bounds,
 * bottom padding, a corner radius and a transition flag. onInit looks up uniform locations once
 * the program exists, and onDraw uploads the current public field values on every draw. Callers
 * therefore set the fields before a frame is drawn, and onInit has to run before onDraw. Until
 * then every location stays -1, which OpenGL ES silently ignores in glUniform calls.
 */
package com.camera.lite.business.filter

import android.content.Context
import android.opengl.GLES20
import android.util.Log
import quanodor.ImageFilter

class TransformFilter(private val context: Context) :
    ImageFilter("TransformB", FilterShaders.instance.vertexShader, FilterShaders.instance.cropShader) {

  var viewWidth = 0
  var viewHeight = 0
  var gapX = 0
  var gapY = 0
  /**
   * The crop bounds default to the full 0–1 range on both axes, which means no cropping.
   */
  var cropLeft = 0f
  var cropRight = 1f
  var cropBottom = 0f
  var cropTop = 1f
  var bottomPadding = 0
  /**
   * Uploaded as an integer uniform on every draw. It starts at 1.
   */
  var inTransition = 1
  var scale = 1f

  private var logEnabled = false
  private var radius = 0

  // 通用
  private var viewWidthLocation = -1
  private var viewHeightLocation = -1
  private var gapXLocation = -1
  private var gapYLocation = -1
  private var cropLeftLocation = -1
  private var cropRightLocation = -1
  private var cropBottomLocation = -1
  private var cropTopLocation = -1
  private var translateXLocation = -1
  private var translateYLocation = -1
  private var offsetXLocation = -1
  private var offsetYLocation = -1

  private var bottomPaddingLocation = -1
  private var inTransitionLocation = -1
  private var radiusLocation = -1

  /**
   * 初始化
   */
  override fun onInit() {
    super.onInit()
    viewWidthLocation = GLES20.glGetUniformLocation(program, "uViewWidth")
    viewHeightLocation = GLES20.glGetUniformLocation(program, "uViewHeight")

    gapXLocation = GLES20.glGetUniformLocation(program, "uGapX")
    gapYLocation = GLES20.glGetUniformLocation(program, "uGapY")

    bottomPaddingLocation = GLES20.glGetUniformLocation(program, "uBottomPadding")

    cropLeftLocation = GLES20.glGetUniformLocation(program, "uCropLeft")
    cropRightLocation = GLES20.glGetUniformLocation(program, "uCropRight")
    cropBottomLocation = GLES20.glGetUniformLocation(program, "uCropBottom")
    cropTopLocation = GLES20.glGetUniformLocation(program, "uCropTop")

    translateXLocation = GLES20.glGetUniformLocation(program, "uTranslateX")
    translateXLocation = GLES20.glGetUniformLocation(program, "uTranslateX")
    translateYLocation = GLES20.glGetUniformLocation(program, "uTranslateY")

    offsetXLocation = GLES20.glGetUniformLocation(program, "uOffsetX")
    offsetYLocation = GLES20.glGetUniformLocation(program, "uOffsetY")

    inTransitionLocation = GLES20.glGetUniformLocation(program, "uInTransition")
    radiusLocation = GLES20.glGetUniformLocation(program, "uRadius")
  }

  override fun onDraw() {
    // Sizes, gaps and padding go up as integers, and crop bounds go up as floats. These types must
    // match the uniform types declared in the shader.
    GLES20.glUniform1i(viewWidthLocation, viewWidth)
    GLES20.glUniform1i(viewHeightLocation, viewHeight)

    GLES20.glUniform1i(gapXLocation, gapX)
    GLES20.glUniform1i(gapYLocation, gapY)

    GLES20.glUniform1i(bottomPaddingLocation, bottomPadding)

    GLES20.glUniform1f(cropLeftLocation, cropLeft)
    GLES20.glUniform1f(cropRightLocation, cropRight)
    GLES20.glUniform1f(cropBottomLocation, cropBottom)
    GLES20.glUniform1f(cropTopLocation, cropTop)

    // Corners are rounded only when there is bottom padding. The radius is 5% of the view width,
    // truncated, so a 1080-pixel width gives 54 and a 1000-pixel width gives 50.
    radius = if (bottomPadding == 0) {
      0
    } else {
      val realRadius = (viewWidth * 0.05f).toInt()
      realRadius
    }
    GLES20.glUniform1i(radiusLocation, radius)
    GLES20.glUniform1i(inTransitionLocation, inTransition)
  }

  /**
   * Only delegates to the parent, so a size change does not alter any of this filter's fields.
   */
  override fun onSizeChanged(width: Int, height: Int) {
    super.onSizeChanged(width, height)
  }

  /**
   * Logs only when logEnabled is set, then releases the framebuffers through the parent.
   */
  override fun destroyFramebuffers() {
    if (logEnabled) {
      Log.e("mkoval", "mkoval Transform destroyFramebuffers")
    }
    super.destroyFramebuffers()
  }

}
