/*
 * Orders Feature items by ascending distance, and other element types fail the cast with
 * ClassCastException.
 */
package br.com.ixnorio.primespotcity.Activities.Bike

import java.util.Comparator

class ParacycleDistanceComparator<T> : Comparator<T> {
    override fun compare(p0: T, p1: T): Int {
        return compareValues((p0 as Feature).distance, (p1 as Feature).distance)
    }
}
