/*
 * Turns control points into a 256×1 lookup bitmap for ToneCurveShader. computeDeltas turns each
 * point array into a list, and each entry is added as an offset to input level i. Each color
 * channel's offsets are summed with the shared rgb offsets when the bitmap is built. The
 * constructor takes the three channel point sets and leaves rgbPoints at its identity default.
 * Each setter recomputes only its own curve, then rebuilds the whole bitmap.
 */
package com.core.graphics.filter

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.max
import kotlin.math.min
import quanodor.PointF2
import quanodor.computeDeltas

class ToneCurveFilter(rPoints: Array<PointF2>, gPoints: Array<PointF2>, bPoints: Array<PointF2>) : BaseFilter(ToneCurveShader()) {
    private var rgbPoints = arrayOf(PointF2(0f, 0f), PointF2(128f, 128f), PointF2(255f, 255f))
    private var redPoints = arrayOf(PointF2(0f, 0f), PointF2(128f, 128f), PointF2(255f, 255f))
    private var greenPoints = arrayOf(PointF2(0f, 0f), PointF2(128f, 128f), PointF2(255f, 255f))
    private var bluePoints = arrayOf(PointF2(0f, 0f), PointF2(128f, 128f), PointF2(255f, 255f))

    private var redCurve:ArrayList<Float>
    private var greenCurve:ArrayList<Float>
    private var blueCurve:ArrayList<Float>
    private var rgbCurve:ArrayList<Float>
    val shader:ToneCurveShader
        get() = effect as ToneCurveShader

    init {
        redPoints = rPoints
        greenPoints = gPoints
        bluePoints = bPoints
        // The !! throws if computeDeltas returns null for a constructor point set. The setters
        // below skip a null result instead.
        redCurve = computeDeltas(rPoints)!!
        greenCurve = computeDeltas(gPoints)!!
        blueCurve = computeDeltas(bPoints)!!
        rgbCurve = computeDeltas(rgbPoints)!!
        shader.setToneCurve(buildCurveBitmap())
    }

    fun setRgbPoints(points: Array<PointF2>){
        rgbPoints = points
        // On a null result, rgbPoints is still replaced, but rgbCurve and the texture keep their
        // old values.
        computeDeltas(rgbPoints)?.let {
            rgbCurve = it
            shader.setToneCurve(buildCurveBitmap())
        }
    }

    fun setRedPoints(points: Array<PointF2>){
        redPoints = points
        computeDeltas(redPoints)?.let {
            redCurve = it
            shader.setToneCurve(buildCurveBitmap())
        }
    }

    fun setGreenPoints(points: Array<PointF2>){
        greenPoints = points
        computeDeltas(greenPoints)?.let {
            greenCurve = it
            shader.setToneCurve(buildCurveBitmap())
        }
    }

    fun setBluePoints(points: Array<PointF2>){
        bluePoints = points
        computeDeltas(bluePoints)?.let {
            blueCurve = it
            shader.setToneCurve(buildCurveBitmap())
        }
    }

    fun buildCurveBitmap(): Bitmap? {
        // Any curve with fewer than 256 entries gives null. setToneCurve ignores null, so the
        // previous texture stays.
        if(redCurve.size<256 || greenCurve.size<256 || blueCurve.size<256 || rgbCurve.size<256){
            return null
        }
        val pixels = ArrayList<Int>()
        for(i in 0..255){
            // Example: at i = 100 with redCurve[100] = 20 and rgbCurve[100] = −5, r = 115. Sums
            // outside 0–255 are clamped before toInt truncates.
            val r = min(max(i + redCurve[i] + rgbCurve[i], 0f), 255f).toInt()
            val g = min(max(i + greenCurve[i] + rgbCurve[i], 0f), 255f).toInt()
            val b = min(max(i + blueCurve[i] + rgbCurve[i], 0f), 255f).toInt()
            pixels.add(Color.argb(255, r, g, b))
        }
        // A single row of 256 pixels. The shader samples it with x set to a channel value and
        // reads back that same channel.
        return Bitmap.createBitmap(pixels.toIntArray(), 256, 1, Bitmap.Config.ARGB_8888)
    }
}
