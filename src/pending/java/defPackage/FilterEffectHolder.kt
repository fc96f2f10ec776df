/*
 * Swaps the current image filter effect in an effect chain. applyFilter releases and removes the
 * previous effect, then creates a new one from the chosen filter. It adds that effect, refreshes
 * the chain and notifies listeners. setIntensity adjusts only that current effect.
 */
package defPackage

import android.content.Context
import com.camera.lite.business.filter.Filter
import quanodor.EffectHolder
import quanodor.ImageFilter

class FilterEffectHolder : EffectHolder() {

    /**
     * Only the effect created by applyFilter is tracked here, so other filters in the chain are
     * never released by this holder.
     */
    private var currentEffect: ImageFilter? = null

    override fun onSizeChanged(width: Int, height: Int) {
        getFilters().forEach { it.onSizeChanged(width, height) }
    }

    fun applyFilter(context: Context?, filter: Filter?) {
        currentEffect?.let {
            if (getFilters().isNotEmpty()) {
                getFilters().remove(it)
            }
            it.release()
        }
        currentEffect = null
        currentEffect = com.app.camera.lite.business.filter.FilterRepository.createFilter(context!!, filter)
        currentEffect?.let {
            addFilter(it)
            updateFilters()
        }
        // Listeners are notified even when creation yields null, which leaves the chain without an
        // effect from this holder.
        notifyFiltersChanged()
    }

    fun setIntensity(intensity: Int) {
        // The intensity is a percentage scaled to a fraction, so 75 becomes 0.75.
        currentEffect?.setIntensity(intensity / 100f)
    }

}
