/*
 * Shows a map and, once location permission is in place, turns on the my-location layer and
 * centres the camera on fixed coordinates. Control runs from onCreate through getMapAsync to
 * onMapReady and then startNavigation. On API 23 and up without the fine-location grant, it
 * detours through checkLocationPermission, the system permission dialog and
 * onRequestPermissionsResult before coming back to startNavigation. mMap is the shared state and
 * is set in onMapReady before any of that path runs. A disabled GPS provider only adds a dialog
 * and does not stop the map setup.
 */
package com.veldarix.mobile.uiactivity.test;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.veldarix.mobile.streams.R;

import java.util.ArrayList;
import java.util.List;

public class WSTestActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Assigned only in onMapReady, and startNavigation dereferences it, so startNavigation must
     * not run before the map callback has fired.
     */
    private GoogleMap mMap;
    private String TAG = WSTestActivity.class.getCanonicalName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
        // The cast and the direct use of the result assume the test layout holds a
        // SupportMapFragment with id map; getMapAsync hands the map back later through onMapReady
        // on this activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Navigation starts only here, after mMap is set; the permission request is made only from
        // this path, so its result also finds a usable map.
        startNavigation();
    }
    private void checkLocationPermission() {

        try {

            // Below API 23 permissions are granted at install time, so there is nothing to request
            // at run time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int fineLocationPermissionCheck = ActivityCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION);

                // Only fine location is ever added, so the request holds one entry and the result
                // handler checks for exactly one grant.
                List<String> permissionsNeeded = new ArrayList<String>();

                if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    permissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    // Request code 100 must match the check in onRequestPermissionsResult; the
                    // answer arrives there asynchronously, not here.
                    ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 100);
                }else{
                    // Start NAVIGATION
                    startNavigation();
                }
            }else{
                // Start NAVIGATION
                startNavigation();
            }

        } catch (Exception e) {

            // Any failure is only logged, and the map then stays uncentred.
            Log.e(TAG, "Exception in checkLocationPermission :: " + e);
        }
    }

    /**
     * Below API 23 this sets up the map directly. From 23 on it either asks for the permission or, once it is
     * granted, centres the map. It and checkLocationPermission call each other only across the
     * granted and not-granted branches, so they cannot loop.
     */
    private void startNavigation() {


        try{

                int fineLocationPermissionCheck = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);

                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED){
                    checkLocationPermission();
                }else{

                    // Runs first, but the dialog does not block, so the map setup below goes on
                    // while it is shown.
                    promptIfGPSDisabled();
                    LatLng sydney = new LatLng(17.4357883, 78.360013);
                    // Enabling the my-location layer needs the location grant, which is why this
                    // branch is reached only when the grant is held or the API level is below 23.
                    mMap.setMyLocationEnabled(true);
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));
                    // Zoom 15 animates from the position already set by moveCamera, so the camera
                    // jumps to the point and then zooms in.
                    CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(sydney, 15);
                    mMap.animateCamera(zoom);

                }

        }catch (Exception e){

            Log.e(TAG, "Exception in startNavigation : " + e);
        }

    }
    private void promptIfGPSDisabled() {

        try {

            // Only the GPS provider is checked; a device with network location on but GPS off
            // still gets the prompt.
            LocationManager service = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (!gpsEnabled) {
                showConfirmationAlert();
            }

        } catch (Exception e) {

            Log.e(TAG, "Exception in promptIfGPSDisabled :: " + e);
        }
    }
    private void showConfirmationAlert() {

        try {

            androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS is disabled");
            // Not cancelable and with only a positive button, so the user can leave the dialog
            // only through OK, which opens the system location settings screen.
            builder
                    .setMessage("Show location settings?")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {

            Log.e(TAG, "Exception in isGPSEnableb :: " + e);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here.
        if (requestCode == 100) {
            try {

                // Received permission result for the location permission.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Granted: re-enter startNavigation, whose permission check now passes and
                    // goes straight to the map setup.
                    startNavigation();

                } else if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // Denied closes the screen; a result array of any other length, such as an
                    // empty one from an interrupted request, leaves the activity as it is.
                    finish();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in [onRequestPermissionsResult] : " + e);
            }
        }
    }

}
