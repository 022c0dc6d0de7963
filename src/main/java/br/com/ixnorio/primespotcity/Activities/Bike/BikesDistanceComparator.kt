/*
 * Orders FeatureBike items by ascending distance, and any other element type makes the cast throw
 * ClassCastException.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import java.util.Comparator

class BikesDistanceComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as FeatureBike).distance, (p1 as FeatureBike).distance)
    }
}
