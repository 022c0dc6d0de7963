package br.com.ixnorio.primespotcity.Activities.Bike.CardAdapter

import android.support.v7.widget.CardView

/**
 * What ShadowTransformer needs from a card pager: its cards and their resting elevation. A card
 * may rise up to MAX_ELEVATION_FACTOR times that elevation.
 */
interface CardAdapter {

    fun getBaseElevation(): Float

    /**
     * Null for a page the pager has not built or has dropped.
     */
    fun getCardViewAt(position: Int): CardView?

    fun getCount(): Int

    companion object {
        const val MAX_ELEVATION_FACTOR = 8
    }
}
