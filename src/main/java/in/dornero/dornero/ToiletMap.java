package in.dornero.dornero;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import in.dornero.dornero.helpers.AndroidLocationServices;

/**
 * The "Toilets Near You" screen from the More tab: a map of the user's surroundings, centred on
 * and marking the current location that AndroidLocationServices keeps. Without a fix (latitude 0,
 * as on the pickup screen) it shows the map alone.
 */
public class ToiletMap extends Fragment {
    MainActivity mainActivity;

    public ToiletMap() {
        // Required empty public constructor
    }

    /**
     * Hides the bottom bar and puts a back arrow on the activity's shared toolbar, as the other
     * screens opened from a tab do.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_toilet_map, container, false);
        mainActivity = (MainActivity) DorneroApplication.getInstance().getCurrentActivity();
        mainActivity.showBottomBar(false);
        mainActivity.setTitle("Toilets Near You");
        mainActivity.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        mainActivity.toolbar.setNavigationContentDescription("Back");
        mainActivity.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        // MapView needs the host lifecycle forwarded, as on the pickup screen.
        MapView mapView = (MapView) rootView.findViewById(R.id.toilet_mapView);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (AndroidLocationServices.latitude == 0) {
                    return;
                }
                LatLng location = new LatLng(AndroidLocationServices.latitude, AndroidLocationServices.longitude);
                googleMap.addMarker(new MarkerOptions().position(location));
                CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(12).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });
        return rootView;
    }
}
