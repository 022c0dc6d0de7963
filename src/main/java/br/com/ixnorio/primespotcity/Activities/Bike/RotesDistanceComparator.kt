/*
 * Orders FeatureRotes items by ascending distance, and other element types make the cast throw.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import java.util.Comparator

class RotesDistanceComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as FeatureRotes).distance, (p1 as FeatureRotes).distance)
    }
}
