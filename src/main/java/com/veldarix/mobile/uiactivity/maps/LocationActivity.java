/*
 * Lets the user pick a location on a map and returns it to the calling activity as a JSON string
 * in the result intent. onCreate requests the map asynchronously, and onMapReady starts a
 * background task whose "map" mode hands control back to the UI thread to check location
 * permissions. Once permission is granted, startNavigation subscribes to network-provider fixes.
 * Each fix, or each geocoded search result, updates the shared coordinate fields and triggers a
 * nearby-places download whose parsed rows fill the RecyclerView. Tapping a row or the
 * send-current-location view calls sendLocation, which sets RESULT_OK and finishes.
 */
package com.veldarix.mobile.uiactivity.maps;

import android.Manifest;
import android.animation.LayoutTransition;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationActivity extends BaseActivity implements LocationListener, OnMapReadyCallback{

    String TAG = LocationActivity.class.getCanonicalName();

    private LocationManager locationManager = null;
    /**
     * Built lazily and only once by enableLoc, so the location-settings check runs at most once
     * per activity instance; disconnected in onDestroy.
     */
    private GoogleApiClient googleApiClient;

    /**
     * Assigned in onMapReady; startNavigation, onLocationChanged and onLocationSearch all
     * dereference it, and if they run earlier the resulting exception is caught and logged by
     * their own try blocks.
     */
    private GoogleMap locationMap;
    private int LOCATION = 1;

    RecyclerView recyclerView;

    private Marker marker=null;
    /**
     * Holds the single marker placed by a search; onLocationSearch removes the old one before
     * adding a new one, so at most one search marker is on the map.
     */
    private Marker searchMarker = null;

    /**
     * Last coordinate from either a location fix or a search result, whichever arrived last;
     * showPlaces and onSendCurrentLocation both read these, and before any update they are 0,0.
     */
    private double
            dLattitude = 0,
            dLangittude= 0;

    /**
     * Sent as the radius parameter of the nearby-search query, which the Places API reads in
     * meters.
     */
    private int PROXIMITY_RADIUS = 100;

    private Location location = null;
    PlacesAdapter placesAdapter = null;

    /**
     * Minimum movement in meters passed to requestLocationUpdates together with a minimum time of
     * 0, so updates are driven by moving at least 10 m rather than by elapsed time.
     */
    private static final long
            SMALLEST_DISPLACEMENT = 10;
    /**
     * Touched only on the UI thread: onPostExecute replaces its contents, and notifyPlacesAdapter
     * copies it into a fresh adapter.
     */
    private ArrayList<ContentValues> placesList=new ArrayList<ContentValues>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so that the inflated
            // layout and toolbar pick it up.
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);


            setContentView(R.layout.activity_location);

            Toolbar toolbar = findViewById(R.id.tabanim_toolbar);
            toolbar.setTitle("Select Location");
            setSupportActionBar(toolbar);
            // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected,
            // which maps it to onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Registered early so that a delete notification can close the screen even before the
            // map has loaded.
            registerNotifications();

            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_map);

            // onMapReady is called later on the main thread; every location-related step starts
            // from there.
            mapFragment.getMapAsync(this);

        }catch(Exception ex){
            // A failure here, such as a missing map fragment, is only logged, and the screen stays
            // up without a map.
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(locationManager != null){
            locationManager.removeUpdates(this);
        }
        if(googleApiClient != null){
            googleApiClient.disconnect();
        }
        unRegisterNotifications();
    }

    private void processToInitiateMap(){
        try{
            initiateMapViews();
            GooglePlacesGetTask googlePlacesGetTask = new GooglePlacesGetTask();
            googlePlacesGetTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(),"map");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showPlaces : " + e);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored first, then the "map" task runs; its background step only posts
        // checkLocationPermission to the UI thread, so on this path locationMap is already set
        // when startNavigation runs.
        try{
            initiateMapViews();
            locationMap=googleMap;
            GooglePlacesGetTask googlePlacesGetTask = new GooglePlacesGetTask();
            googlePlacesGetTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(),"map");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showPlaces : " + e);
        }
    }

    private void checkLocationPermission(){
        try{
            String[] permissions = PermissionUtil.LOCATION_PERMISSIONS;
            // PermissionManager requests whatever is missing and later fires one of these
            // callbacks, driven by onRequestPermissionsResult below.
            PermissionManager.getPermissionInstance().handlePermissions(this,permissions,
                    new PermissionManager.PermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            startNavigation();
                        }

                        @Override
                        public void onPermissionsDenied(Map<String, Boolean> permissions) {
                            // Only the permission names are passed to the dialog; the Boolean
                            // values in the callback map are ignored.
                            String[] permissionArray = permissions.keySet().toArray(new String[0]);

                            DialogUtils.getDialogInstance().showPermissionDialog(LocationActivity.this,permissionArray);

                        }
                    });
        }catch(Exception ex){

            WSLog.writeErrLog(TAG, "Exception in checkLocationPermission :: " + ex);
        }
    }

    private void promptIfGPSDisabled(){
        try {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The prompt appears only when the device has a GPS provider that is switched off;
            // devices without GPS skip it and rely on the network provider used in
            // startNavigation.
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && hasGPSDevice()) {
                enableLoc();
            }
        }catch(Exception ex){

            WSLog.writeErrLog(TAG, "Exception in promptIfGPSDisabled :: " + ex);
        }
    }
    /**
     * Checks all providers, enabled or not, for GPS; a null manager or provider list counts as
     * having no GPS.
     */
    private boolean hasGPSDevice() {
        final LocationManager mgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if ( mgr == null )
            return false;
        final List<String> providers = mgr.getAllProviders();
        if ( providers == null )
            return false;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }


    /**
     * Asks the Play services settings API whether a high-accuracy request can be met, and if not,
     * shows the system dialog for turning location on; the dialog's answer comes back through
     * onActivityResult with request code 199.
     */
    private void enableLoc() {

        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                        @Override
                        public void onConnected(Bundle bundle) {

                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            // Reconnects immediately whenever the connection is suspended.
                            googleApiClient.connect();
                        }
                    })
                    .addOnConnectionFailedListener(result -> Log.d("Location error","Location error " + result.getErrorCode())).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Intervals of 30 s and 5 s only describe the request that the settings check
            // evaluates; the fixes actually used come from LocationManager in startNavigation.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // Makes the settings dialog appear without its "never" option.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(result1 -> {
                final com.google.android.gms.common.api.Status status = result1.getStatus();
                // Only RESOLUTION_REQUIRED is acted on; success and other status codes fall
                // through with no action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied, but can be fixed by showing the user
                        // a dialog.
                        try {
                            status.startResolutionForResult(LocationActivity.this, 199);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            // PermissionManager returns true when it handled the request code and fired its
            // callback; otherwise the result is passed on to the superclass.
            if(!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode,permissions,grantResults)){
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "Exception in [onRequestPermissionsResult] : " + ex);
        }
    }

    /**
     * Gives the RecyclerView a vertical LinearLayoutManager; this must happen before
     * notifyPlacesAdapter sets an adapter, and each call replaces the previous manager.
     */
    private void initiateMapViews(){

        try{
            recyclerView = findViewById(R.id.recycler_view);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);

        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "Exception in [initiateMapViews] : " + ex);
        }
    }

    /**
     * Runs from the permission-granted callback, the refresh menu item and search-collapse; if
     * neither fine nor coarse permission is held, it does nothing, because requesting permission
     * belongs to checkLocationPermission.
     */
    private void startNavigation()  {
        try {
            WSLog.writeInfoLog(TAG, "startNavigation :::::::::::::::::::::::::::::: ");

            if((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                promptIfGPSDisabled();
                // The my-location layer needs a granted location permission, which is why it sits
                // inside the check.
                locationMap.setMyLocationEnabled(true);
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // The activity itself is the listener; registering the same listener again
                // replaces its earlier registration instead of adding a second one.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0, SMALLEST_DISPLACEMENT, this);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in startNavigation : " + e);
        }
    }
    /**
     * Required by LocationListener; provider status and enable/disable events need no handling
     * here.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {

        try{

            if(marker != null){
                marker.remove();

                return;
            }

            // Stores the fix in the shared fields that showPlaces and onSendCurrentLocation read.
            dLattitude = location.getLatitude();
            dLangittude = location.getLongitude();
            LatLng latLng = new LatLng(dLattitude, dLangittude);
            // The camera jumps to the fix first and then animates to zoom level 15 around the same
            // point.
            locationMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));




            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            locationMap.animateCamera(cameraUpdate);

            // Every accepted fix starts a new nearby-places download, so moving 10 m or more
            // refreshes the list.
            showPlaces();

        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "Exception in onLOcationChanged : " +ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_location, menu);
        // The search view exists only after the menu is inflated, so it is wired up here.
        setLocationSearchListener(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and refresh re-runs startNavigation to re-register for updates; the
        // method always returns false regardless of the item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.menu_refresh:
                startNavigation();
                break;

        }

        WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
        return false;
    }

    public void setLocationSearchListener(Menu menu) {
        try {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView =(SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setQueryHint("Search...");
            ComponentName componentName = getComponentName();
            // Searchable info is looked up for this activity's own component, and the query submit
            // is routed to SearchContacts and then onLocationSearch.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
            searchView.setIconifiedByDefault(false);
            searchView.setOnQueryTextListener(new SearchContacts());
            LayoutTransition transition = new LayoutTransition();
            searchView.setLayoutTransition(transition);
            // While search is expanded, location updates stop so that a new fix cannot overwrite
            // the searched coordinates; collapsing restarts them through startNavigation and shows
            // refresh again.
            menu.findItem(R.id.menu_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    if (locationManager != null) {
                        locationManager.removeUpdates(LocationActivity.this);
                    }
                    menu.findItem(R.id.menu_refresh).setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    startNavigation();
                    menu.findItem(R.id.menu_refresh).setVisible(true);
                    return true;
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setLocationSearchListener :: " + e);
        }
    }

    /**
     * Null or empty queries are ignored; the blocking geocoder call runs on the shared thread pool
     * and asks for at most one result. If nothing is found, found.get(0) throws and the exception
     * is logged, leaving the map and coordinates unchanged.
     */
    public void onLocationSearch(String location) {

        try{

            if (location != null && !location.equals("")) {
                Geocoder geocoder = new Geocoder(this);
                APPMediator.getInstance().getThreadPoolExecutor().execute(() -> {
                    try {
                        List<Address> found = geocoder.getFromLocationName(location, 1);
                        Address address = found.get(0);

                        // Map and marker changes must happen on the UI thread, so the result is
                        // posted back.
                        runOnUiThread(() -> {
                            try {
                                // Overwriting the shared fields makes both the places list and
                                // onSendCurrentLocation use the searched place.
                                dLangittude = address.getLongitude();
                                dLattitude = address.getLatitude();

                                LatLng latLng = new LatLng(dLattitude, dLangittude);
                                if (searchMarker != null) {
                                    searchMarker.remove();
                                }
                                searchMarker = locationMap.addMarker(new MarkerOptions().position(latLng).title("Marker"));

                                locationMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
                                showPlaces();
                            } catch (Exception ex) {
                                WSLog.writeErrLog(TAG, "Exception in [onLocationSearch] : " +ex);
                            }
                        });
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "Exception in [onLocationSearch] : " +ex);
                    }
                });
            }
        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "Exception in [onLocationSearch] : " +ex);
        }
    }

    /**
     * Takes a View, as a layout onClick handler does; it sends whichever coordinates were stored
     * last, or 0,0 if no fix or search has arrived yet.
     */
    public void onSendCurrentLocation(View v){
        try{

            sendLocation(dLattitude, dLangittude);
        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "Exception in onSendCurrentLocation : " + ex);
        }
    }

    /**
     * Packs the coordinates under the keys "lattitude" and "langittude", along with a cid from
     * WSUtil.getUniqueid and a name taken from the "windowid" intent extra. The JSON text is
     * returned as the "location_info" extra with RESULT_OK, and the activity then finishes.
     */
    public void sendLocation(double dLatitude, double dLongitude){
        try{

            String url = "http://maps.google.com/maps/api/staticmap?center=" +
                    dLatitude + "," + dLongitude + "&zoom=15&size=300x250&sensor=false";

            String marker = "http://maps.google.com/mapfiles/ms/icons/red-dot.png|" + dLatitude + "," + dLongitude;
            marker = URLEncoder.encode(marker, "UTF-8");

            String sCID = WSUtil.getUniqueid();

            JSONObject jData = new JSONObject();

            // On a fresh JSONObject, accumulate stores the value just as put would.
            jData.accumulate("lattitude",dLatitude);
            jData.accumulate("langittude",dLongitude);
            jData.put("name","");
            jData.put("operationtype", 30);
            jData.put("cid", sCID);
            jData.put("cid", sCID);
            // This overwrites the empty name; if the extra is absent, put with a null value
            // removes the "name" key altogether.
            jData.put("name", getIntent().getStringExtra("windowid"));

            Intent pickIntent = new Intent();
            pickIntent.putExtra("location_info", jData.toString());
            setResult(RESULT_OK, pickIntent);
            LocationActivity.this.finish();
        }catch(Exception e){
            WSLog.writeErrLog(TAG,"Exception in sendLocation : "+e);
        }
    }
    /**
     * Shows the spinner, hides the list and builds the nearby-search query from the shared
     * coordinates. For example, 12.5,77.6 becomes "location=12.5,77.6&radius=100&sensor=true&key="
     * followed by the key resource; the task then runs in "places" mode with that URL.
     */
    private void showPlaces(){
        try{

            findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.recycler_view).setVisibility(View.GONE);
            StringBuilder googlePlacesUrl = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json?");
            googlePlacesUrl.append("location=" + dLattitude + "," + dLangittude);
            googlePlacesUrl.append("&radius=" + PROXIMITY_RADIUS);
            googlePlacesUrl.append("&sensor=true");
            googlePlacesUrl.append("&key=" + getString(R.string.google_maps_key));


            GooglePlacesGetTask googlePlacesGetTask = new GooglePlacesGetTask();
            googlePlacesGetTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(),"places",googlePlacesUrl.toString());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showPlaces : " + e);
        }
    }

    /**
     * Hides the spinner and installs a new adapter holding a copy of placesList; this runs even
     * when the download failed, in which case the previous places stay visible.
     */
    private void notifyPlacesAdapter(){
        try{

            findViewById(R.id.pb_loading).setVisibility(View.GONE);
            findViewById(R.id.recycler_view).setVisibility(View.VISIBLE);
            placesAdapter = new PlacesAdapter(this);
            placesAdapter.updatePlaces(placesList);
            recyclerView.setAdapter(placesAdapter);

        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "Exception in notifyPlacesadapter :: " + ex);
        }
    }

    /**
     * The first argument selects the mode: "places" downloads and parses the URL passed second,
     * and any other value posts checkLocationPermission to the UI thread. doInBackground returns
     * the mode so that onPostExecute can branch on it. A task instance runs only once, so callers
     * create a new one each time; tasks share the thread pool, so the last places request to
     * finish fills the list.
     */
    class GooglePlacesGetTask extends AsyncTask<Object, Integer, String> {
        String googlePlacesData = null;
        GoogleMap googleMap;
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        ArrayList<ContentValues> taskPlaces = null;

        @Override
        protected String doInBackground(Object... inputObj) {

            String strOrigin = (String)inputObj[0];
            try {
                WSLog.writeInfoLog(TAG, "doInBackground strOrigin :::::::::::::::::: " + strOrigin);

                if(strOrigin.equalsIgnoreCase("places")){

                    String googlePlacesUrl = (String)inputObj[1];
                    // The API key is masked before logging
                    WSLog.writeInfoLog(TAG, "doInBackground googlePlacesUrl :::::::::::::::::: " + googlePlacesUrl.replaceAll("&key=[^&]*", "&key=***"));

                    URL url = new URL(googlePlacesUrl);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();
                    iStream = urlConnection.getInputStream();

                    BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
                    StringBuffer sb = new StringBuffer();
                    String line = "";
                    // Lines are joined without separators, which is harmless for JSON.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    googlePlacesData = sb.toString();
                    JSONObject jObject = new JSONObject(googlePlacesData);
                    // A missing "results" array throws before taskPlaces is created, leaving it
                    // null so that onPostExecute keeps the old list.
                    JSONArray jPlaces = jObject.getJSONArray("results");

                    // If an exception occurs partway through the loop, taskPlaces keeps the places
                    // parsed so far, and onPostExecute still shows them.
                    taskPlaces = new ArrayList<ContentValues>();

                    for (int i = 0; i < jPlaces.length(); i++) {
                        JSONObject jPlace = jPlaces.getJSONObject(i);
                        ContentValues hmPlace = new ContentValues();

                        hmPlace.put("name",jPlace.getString("name"));
                        hmPlace.put("types", "");
                        hmPlace.put("vicinity",jPlace.getString("vicinity"));

                        JSONObject geometry = jPlace.getJSONObject("geometry");
                        JSONObject location = geometry.getJSONObject("location");
                        // Coordinates are stored as strings; the row click later reads them with
                        // getAsDouble, which parses them.
                        hmPlace.put("lattitude", location.getString("lat"));
                        hmPlace.put("langitude", location.getString("lng"));
                        taskPlaces.add(hmPlace);

                    }
                } else{

                    // checkLocationPermission touches UI and permission APIs, so it is posted to
                    // the main thread.
                    runOnUiThread(()->checkLocationPermission());
                }

            } catch (Exception e) {
                // Any download or parse failure is only logged; the mode string is still returned
                // so that onPostExecute runs.
                Log.d("Google Place Read Task", e.toString());
            } finally {
                // The stream is closed and the connection dropped whether or not reading
                // succeeded.
                try {
                    if (iStream != null) {
                        iStream.close();
                    }
                } catch (Exception ignored) {
                }
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            return strOrigin;
        }

        @Override
        protected void onPostExecute(String string) {
            try{
                WSLog.writeInfoLog(TAG, "onPostExecute ::::::::::::::::::: " + string);
                if(string != null && string.equalsIgnoreCase("places")) {
                    if (taskPlaces != null) {
                        placesList.clear();
                        placesList.addAll(taskPlaces);
                    }
                    notifyPlacesAdapter();
                }else if(string != null && string.equalsIgnoreCase("map") && location != null){
                    onLocationChanged(location);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onPostExecute : " + e);
            }
        }
    }

    /**
     * A submitted query starts a geocoder search; returning false leaves the SearchView's default
     * submit handling in place, and text changes and close are ignored.
     */
    class SearchContacts implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {


        @Override
        public boolean onQueryTextSubmit(String query) {
            try {
                onLocationSearch(query);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onQueryTextSubmit serach : " + e);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onClose() {
            return false;
        }
    }

    /**
     * Keeps its own copy of the rows; updatePlaces clears and refills that copy without notifying,
     * so the caller sets the adapter only after calling it.
     */
    public class PlacesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<ContentValues> placesList_Local = new ArrayList<ContentValues>();

        Context context;

        public PlacesAdapter(Context context) {
            this.context = context;
        }

        public void updatePlaces(ArrayList<ContentValues> list) {

            placesList_Local.clear();

            placesList_Local.addAll(list);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            DataObjectHolder dataObjectHolder = null;
            try {

                // On an inflation failure the error is logged and null is returned as the holder.
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.location_place_view, viewGroup, false);
                dataObjectHolder = new DataObjectHolder(view);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onCreateViewHolder] Exception : " + e);
            }

            return dataObjectHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            try{

                final DataObjectHolder dataHolder = (DataObjectHolder) holder;
                // Each row shows only the place name and vicinity; the coordinates are used on
                // click.
                ContentValues placesObj = placesList_Local.get(position);

                dataHolder.viewer_name.setText(placesObj.getAsString("name"));
                dataHolder.tv_location_address.setText(placesObj.getAsString("vicinity"));
                WSLog.writeInfoLog(TAG, "adapter :: " + placesObj);
            }catch(Exception ex){

                WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + ex);
            }

        }


        @Override
        public int getItemCount() {
            return placesList_Local.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Only rl_location_main listens for clicks; a click reads the row at the holder's current
         * adapter position and calls sendLocation with its coordinates, which finishes the
         * activity.
         */
        public class DataObjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            LinearLayout ll_view;
            TextView viewer_name;
            TextView tv_location_address;
            ImageView iv_participant_head;

            RelativeLayout rl_location_main;

            public DataObjectHolder(View itemView) {
                super(itemView);

                ll_view = (LinearLayout) itemView.findViewById(R.id.ll_view);
                viewer_name = (TextView) itemView.findViewById(R.id.tv_location_name);
                tv_location_address = (TextView) itemView.findViewById(R.id.tv_location_address);
                iv_participant_head = (ImageView) itemView.findViewById(R.id.iv_location_type);



                rl_location_main = (RelativeLayout)itemView.findViewById(R.id.rl_location_main);
                rl_location_main.setOnClickListener(this);

            }

            public void onClick(View view) {
                try {

                    ContentValues placesObj = placesList_Local.get(getAdapterPosition());
                    // A missing or unparsable coordinate throws during unboxing or parsing, and
                    // the exception is caught and logged without sending.
                    sendLocation(placesObj.getAsDouble("lattitude"), placesObj.getAsDouble("langitude"));
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onLocationclick : " + e);
                }
            }
        }
    }

    private void registerNotifications() {
        try {
            // Unregistering first keeps the receiver from being registered twice if this runs more
            // than once.
            unRegisterNotifications();

            WSNotification.getInstance().registerNotification(shareMsgBroadcastReceiver, "notification_finish_activity_on_message_delete");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    /**
     * Acts only when the "METHOD" extra equals the message-delete notification: it shows a toast
     * and finishes the activity. A null METHOD makes the string switch throw, which the outer
     * catch logs.
     */
    private BroadcastReceiver shareMsgBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "FileAttachmentActivity.shareMsgBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMessage " + strMessage);

                switch (strMethod) {

                    case "notification_finish_activity_on_message_delete":
                        try {
                            Toast.makeText(LocationActivity.this, "This message has been deleted by Owner and no longer exist.", Toast.LENGTH_LONG).show();
                            LocationActivity.this.finish();

                        } catch (Exception e) {

                            WSLog.writeErrLog(TAG, "Exception in WS_NOTIFICATION_FINISH_ACTIVITY_ON_MESSAGE_DELETE : " + e);
                        }
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };
    /**
     * Called from onDestroy and before each registration.
     */
    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(shareMsgBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }
}
