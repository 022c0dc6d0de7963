/*
 * Stand-in for com.google.android.gms.maps.SupportMapFragment (play-services-maps). The served
 * maps 17 builds on AndroidX, while the app casts it to a support-library Fragment; nothing can
 * draw a Google map under Robolectric. This fragment shows an empty frame and holds one stand-in
 * GoogleMap, handed to each getMapAsync callback on the main looper.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;

    public SupportMapFragment() {
    }

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            float density = getContext() != null ? getContext().getResources().getDisplayMetrics().density : 0f;
            map = new GoogleMap(density);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
