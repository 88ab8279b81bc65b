/*
 * Robolectric tests of the store locator: map markers, the list sorted nearest first, place
 * search, a store's detail page and the rationale shown when location is denied.
 * openStoreLocatorInOrlando grants location, enables GPS, opens CustomMapActivity and feeds it a
 * fix in Orlando. googleMap reads the map fragment's private map by reflection, so that titles can
 * list its markers. Later screens are built from the intents the earlier ones started.
 */
package com.galberia.toojays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galberia.fragments.StoreMapFragment;
import com.galberia.models.BusinessLocation;
import com.galberia.support.AppTest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class StoreTest extends AppTest {

    /** The store locator of a device that stands in Orlando. */
    private CustomMapActivity openStoreLocatorInOrlando() {
        // The permission is granted before the activity is built, so the activity finds it already
        // given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CustomMapActivity map = Robolectric.buildActivity(CustomMapActivity.class, new Intent()).setup().get();
        // The fix is simulated only after the map fragment has resumed, so it arrives while the
        // fragment is active.
        waitFor(() -> map.getGalberiaMapFragmentInstance().isResumed());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.5384);
        here.setLongitude(-81.3789);
        here.setAccuracy(10);
        shadowOf(locations).simulateLocation(here);
        // Idling the main looper delivers the simulated location before the helper returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return map;
    }

    private static GoogleMap googleMap(CustomMapActivity map) throws Exception {
        // Reflection ties this helper to the field name mGoogleMap in StoreMapFragment. Renaming
        // the field breaks every map test here.
        Field field = StoreMapFragment.class.getDeclaredField("mGoogleMap");
        field.setAccessible(true);
        return (GoogleMap) field.get(map.getGalberiaMapFragmentInstance());
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void storeLocatorShowsTheStoresOnTheMapAndNearestFirstInTheList() throws Exception {
        CustomMapActivity map = openStoreLocatorInOrlando();
        GoogleMap google = googleMap(map);
        // Markers appear after the stores load, so the test waits for one before checking the
        // others.
        waitFor(() -> titles(google).contains("Toojays Orlando"));
        assertTrue(titles(google).containsAll(List.of("Toojays Boca Raton", "Toojays Palm Beach Gardens")));
        map.findViewById(R.id.view_button_store_list).performClick();
        waitFor(() -> map.findViewById(R.id.view_list_locations) != null);
        ListView list = map.findViewById(R.id.view_list_locations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BusinessLocation) list.getAdapter().getItem(i)).getName());
        }
        // From Orlando, Palm Beach Gardens is nearer than Boca Raton, so the list puts the three
        // stores in that order.
        assertEquals(List.of("Toojays Orlando", "Toojays Palm Beach Gardens", "Toojays Boca Raton"), names);
        // The distance must have 1 or 2 decimals, e.g. "150.3" or "150.27" passes but "150" fails.
        assertTrue(((BusinessLocation) list.getAdapter().getItem(1)).getDistance().matches("\\d+\\.\\d{1,2}"));
    }

    @Test
    public void searchMovesTheMapToTheGeocodedPlaceOrSaysNothingIsNear() throws Exception {
        CustomMapActivity map = openStoreLocatorInOrlando();
        GoogleMap google = googleMap(map);
        map.findViewById(R.id.view_button_search).performClick();
        EditText search = map.findViewById(R.id.view_edittext_map_serach_location);
        search.setText("Palm Beach Gardens, FL");
        map.findViewById(R.id.view_map_button_search).performClick();
        // The camera must settle within 0.3 degrees of latitude 26.8, i.e. between 26.5 and 27.1,
        // around Palm Beach Gardens. It has to get there through the geocoding request that the
        // server records.
        waitFor(() -> Math.abs(google.getCameraTarget().latitude - 26.8) < 0.3);
        assertTrue(server.requests().contains("GET /maps/api/geocode/json"));

        search.setText("Atlantis");
        map.findViewById(R.id.view_map_button_search).performClick();
        // A place with no store near it must bring up the map_search_error message instead of
        // moving the map.
        waitFor(() -> map.getString(R.string.map_search_error).equals(dialogMessage()));
    }

    @Test
    public void tappingAStoreOpensItsDetailWithHoursCallDirectionsAndUber() throws Exception {
        CustomMapActivity map = openStoreLocatorInOrlando();
        GoogleMap google = googleMap(map);
        waitFor(() -> titles(google).contains("Toojays Boca Raton"));
        // titles lists getMarkers in the same order, so the title's index picks the marker for
        // Boca Raton.
        google.tapMarker(google.getMarkers().get(titles(google).indexOf("Toojays Boca Raton")));
        Intent detailIntent = nextStarted(map);
        assertEquals(map.getString(R.string.INTENT_STORE_DETAIL), detailIntent.getAction());

        CustomMapStoreDetailActivity detail = Robolectric.buildActivity(CustomMapStoreDetailActivity.class, detailIntent).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.view_map_detail_store_address)).getText().toString().startsWith("3013 Yamato Rd,"));
        // The Boca Raton store's opening hours fill two rows.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.storeclocktiming_container)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.view_map_detail_book_uber).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.storeListWifi).getVisibility());
        detail.findViewById(R.id.view_button_map_detail_call).performClick();
        Intent call = nextStarted(detail);
        // ACTION_DIAL only opens the dialer with the number, so no call permission is needed.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5612410887", call.getDataString());
        detail.findViewById(R.id.view_map_detail_directions).performClick();
        // Directions target the Google Maps app by its package name.
        assertEquals("com.google.android.apps.maps", nextStarted(detail).getPackage());
    }

    @Test
    public void denyingLocationExplainsWhyItIsNeeded() {
        // With the rationale flag set, a denial must lead to the explanation dialog rather than
        // being dropped silently.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        CustomMapActivity map = Robolectric.buildActivity(CustomMapActivity.class, new Intent()).setup().get();
        // The denial is delivered directly, with request code 122, without a system permission
        // dialog.
        map.onRequestPermissionsResult(122, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The dialog fragment is added through a transaction that runs on the main looper, so the
        // looper is idled before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(map.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof com.galberia.permission.PermissionDialogFragment));
    }
}
