/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (play-services-maps), not served for this
 * support-library code: a camera move, worked out against the current camera when applied.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    interface Move {
        /** density: the display's pixels per dp, to turn pixel sizes into map units. */
        CameraPosition apply(CameraPosition current, float density);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}
