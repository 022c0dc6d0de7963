package br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Page transformer of the card pager: the card in the centre is raised (up to
 * MAX_ELEVATION_FACTOR times the base elevation) and, with scaling enabled, enlarged by 10%; its
 * neighbours go back to the base as they move away.
 */
class ShadowTransformer(private val viewPager: ViewPager, private val adapter: CardAdapter) :
        ViewPager.PageTransformer {

    private var scalingEnabled = false

    fun enableScaling(enable: Boolean) {
        scalingEnabled = enable
        val current = adapter.getCardViewAt(viewPager.currentItem)
        current?.scaleX = if (enable) 1 + SCALE_FACTOR else 1f
        current?.scaleY = if (enable) 1 + SCALE_FACTOR else 1f
    }

    override fun transformPage(page: View, position: Float) {
        val card = (0 until adapter.getCount())
                .mapNotNull { adapter.getCardViewAt(it) }
                .firstOrNull { isInside(it, page) } ?: return

        // The pager reports the centred page at paddingLeft / clientWidth rather than 0 when it
        // has side padding (cards peeking in).
        val clientWidth = viewPager.measuredWidth - viewPager.paddingLeft - viewPager.paddingRight
        val offset = if (clientWidth > 0) position - viewPager.paddingLeft.toFloat() / clientWidth else position
        // 1 for the centred card, 0 for a card one page or more away.
        val closeness = 1 - Math.min(1f, Math.abs(offset))

        val baseElevation = adapter.getBaseElevation()
        card.cardElevation = baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * closeness

        val scale = if (scalingEnabled) 1 + SCALE_FACTOR * closeness else 1f
        card.scaleX = scale
        card.scaleY = scale
    }

    private fun isInside(view: View, page: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v === page) return true
            v = v.parent as? View
        }
        return false
    }

    companion object {
        private const val SCALE_FACTOR = 0.1f
    }
}
