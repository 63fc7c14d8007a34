// Stand-in for Google Maps' MapView: a plain view (no tiles) holding the my-location button;
// once created and resumed it hands its GoogleMap to getMapAsync callbacks.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws only a flat background and a hidden my-location button, no map tiles. getMapAsync
 * callbacks are held until both onCreate and onResume have run, then posted to the view.
 */
public class MapView extends FrameLayout {
    private final View myLocationButton;
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;
    private boolean resumed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4DA);
        RelativeLayout controls = new RelativeLayout(context);
        ImageView button = new ImageView(context);
        button.setImageResource(android.R.drawable.ic_menu_mylocation);
        button.setContentDescription("My Location");
        button.setTag("GoogleMapMyLocationButton");
        button.setVisibility(GONE);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        controls.addView(button, lp);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        myLocationButton = button;
    }

    public void onCreate(Bundle savedInstanceState) {
        MapsInitializer.initialize(getContext());
        map = new GoogleMap(getContext(), myLocationButton);
    }

    public void onResume() {
        resumed = true;
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        deliver();
    }

    private void deliver() {
        if (map == null || !resumed) return;
        for (final OnMapReadyCallback c : pending) post(() -> c.onMapReady(map));
        pending.clear();
    }
}
