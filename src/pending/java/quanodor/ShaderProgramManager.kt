/*
 * Builds the full set of filter programs once, links each one, and maps the label of every program
 * that linked to its program id in programTable. init runs only while needToInit is set and is
 * guarded by @Synchronized, so repeated calls do nothing until destroy. destroy releases every
 * program, empties both collections and sets the flag again.
 */
package quanodor

import android.util.Log
import java.util.Hashtable

class ShaderProgramManager {

    private var debugEnabled = false

    private var className = javaClass.simpleName

    private var logTag = "jdoe"

    private var needToInit = true

    /**
     * Keyed by getLabel(); if two programs share a label, the id of the one linked later wins,
     * since Hashtable put replaces the value.
     */
    private val programTable = Hashtable<String, Int>()

    /**
     * Holds every created program, linked or not, so destroy can release all of them.
     */
    private val programs = ArrayList<GlShaderProgram>()

    /**
     * Returns the live table, not a copy, so callers see it emptied by destroy and refilled by the
     * next init.
     */
    fun getProgramTable() = programTable

    @Synchronized
    fun init() {
        if (debugEnabled) {
            Log.w(logTag, "$logTag $className init needToInit = $needToInit")
        }
        if (!needToInit) return
        // Cleared before building, so a second call that gets the lock after this point returns at
        // the check above.
        needToInit = false
        programs.add(BokehBlurFilter())
        programs.add(BrightnessFilter())
        programs.add(ColorBorderFilter())
        programs.add(ColorFilter2())
        programs.add(ColorDriftFilter())
        programs.add(ContrastFilter())
        programs.add(EraseFilter())
        programs.add(GaussianBlurFilter())
        programs.add(GlitchAFilter())
        programs.add(GlitchBFilter())
        programs.add(GroundTileFilter())
        programs.add(HueFilter())
        programs.add(GrayscaleFilter())
        programs.add(SepiaFilter())
        programs.add(Lut3dFilter())
        programs.add(MaskFilter())
        programs.add(MosaicFilter())
        programs.add(NoInputFilter())
        programs.add(OneInputFilter())
        programs.add(PixelationFilter2())
        programs.add(PointFilter())
        programs.add(PointSpriteFilter())
        programs.add(RadialSpinBlurFilter2())
        programs.add(RadialZoomBlurFilter2())
        programs.add(SaturationFilter2())
        programs.add(SketchFilter())
        programs.add(ShapeFilter2())
        programs.add(SharpnessFilter2())
        programs.add(SnowFilter())

        programs.add(MixBlendFilter())
        programs.add(ColorBurnBlendShader())
        programs.add(ColorDodgeBlendShader())
        programs.add(DarkenBlendShader())
        programs.add(DarkerColorBlendShader())
        programs.add(DifferenceBlendShader())
        programs.add(DivideBlendShader())
        programs.add(ExclusionBlendShader())
        programs.add(HardLightBlendShader())
        programs.add(HardMixBlendShader())
        programs.add(LightenBlendShader())
        programs.add(LighterColorBlendShader())
        programs.add(LinearBurnBlendShader())
        programs.add(LinearDodgeBlendShader())
        programs.add(LinearLightBlendFilter())
        programs.add(MultiplyBlendFilter())
        programs.add(NormalBlendFilter2())
        programs.add(OverlayBlendFilter())
        programs.add(PinLightBlendFilter())
        programs.add(ReflectBlendFilter())
        programs.add(ScreenBlendFilter())
        programs.add(SoftLightBlendFilter())
        programs.add(VividLightBlendFilter())
        // Programs link in list order; one that fails to link stays in programs but gets no table
        // entry, so lookups by its label find nothing.
        for (program in programs) {
            program.initProgram()
            if (program.isLinked()) {
                programTable[program.getLabel()] = program.getProgramId()
            }
            if (debugEnabled) {
                Log.d(logTag, "$logTag $className ${program.getLabel()} can use = ${program.isLinked()}")
            }
        }
    }

    /**
     * Releases every program, then resets needToInit so the next init builds fresh instances
     * instead of reusing these.
     */
    fun destroy() {
        if (debugEnabled) {
            Log.w(logTag, "$logTag $className destroy needToInit = $needToInit")
        }
        for (program in programs) {
            program.releaseProgram()
        }
        programs.clear()
        programTable.clear()
        needToInit = true
    }

}
