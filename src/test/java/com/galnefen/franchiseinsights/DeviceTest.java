/*
 * Tests the device-facing parts: MainActivity's location permission request, IPFinder's coordinate
 * lookup and formatting, LoginActivity's handling of a permission result, and the static helpers
 * of IPFinder and MainActivity. Locations come from Robolectric's LocationManager shadow and
 * permissions from the application shadow, so each test sets up only what it needs. The
 * network-bound helper reports through a callback, which waitFor polls while running the main
 * looper.
 */
package com.galnefen.franchiseinsights;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.galnefen.franchiseinsights.Classes.IPFinder;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

/** Location on resume, the location permission, and the public device helpers. */
public class DeviceTest extends AppTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a last known location for a provider, as the platform keeps one. */
    static void lastKnown(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each call replaces that provider's last fix, so a later call in the same test overrides
        // an earlier one.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
    }

    @Test
    public void grantedLocationIsReadWithoutAsking() {
        // Granted before sign-in, so MainActivity has nothing to ask for and
        // getLastRequestedPermission stays null.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        lastKnown(LocationManager.GPS_PROVIDER, 30.2671534, -97.7430608);
        MainActivity main = signIn();
        assertNull(shadowOf(main).getLastRequestedPermission());
        // Six decimals, rounded: 30.2671534 becomes 30.267153 and -97.7430608 becomes -97.743061.
        assertEquals("30.267153", new IPFinder().getLat(main));
        assertEquals("-97.743061", new IPFinder().getLong(main));
    }

    @Test
    public void mainAsksForLocationWhenNeitherIsGranted() {
        MainActivity main = signIn();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Request code 1 is expected; only the first requested permission is checked, and either
        // of the two passes, so their order in the request does not matter.
        assertEquals(1, asked.requestCode);
        assertTrue(List.of(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION).contains(asked.requestedPermissions[0]));
    }

    @Test
    public void gpsFixFirstThenNetworkThenZero() {
        Locale.setDefault(Locale.GERMANY); // a comma as decimal separator
        // A bare Activity, not MainActivity, so no sign-in or permission flow runs before the
        // lookups.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IPFinder finder = new IPFinder();
        // With no fix from any provider both values are zero, and they still use a dot although
        // the default locale uses a comma.
        assertEquals("0.000000", finder.getLat(activity));
        assertEquals("0.000000", finder.getLong(activity));

        lastKnown(LocationManager.NETWORK_PROVIDER, 42.3600824, -71.0588801);
        // Only the network fix exists, so it is used: 42.3600824 rounds to 42.360082 and
        // -71.0588801 to -71.058880.
        assertEquals("42.360082", finder.getLat(activity));
        assertEquals("-71.058880", finder.getLong(activity));

        // A GPS fix added next takes precedence over the network fix that is still stored.
        lastKnown(LocationManager.GPS_PROVIDER, 39.7392358, -104.990251);
        assertEquals("39.739236", finder.getLat(activity));
        assertEquals("-104.990251", finder.getLong(activity));
    }

    @Test
    public void loginStoresOnlyAGrantedLocationResult() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        SharedPreferences prefs = login.getSharedPreferences("FranCostPref", Context.MODE_PRIVATE);
        String[] fine = {ACCESS_FINE_LOCATION};
        // Denied under code 1, granted under code 2, and an empty result under code 1: none of
        // them may store locationPermission.
        login.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_DENIED});
        login.onRequestPermissionsResult(2, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        login.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertFalse(prefs.contains("locationPermission"));

        // Only a grant under request code 1 stores the value 1.
        login.onRequestPermissionsResult(1, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, prefs.getInt("locationPermission", 0));
        // Pausing and resuming (analytics actions, location, the stored value read back) goes on.
        controller.pause().resume();
        // After pause and resume the activity's field holds the stored value read back.
        assertEquals(1, login.locationPermission);
    }

    @Test
    public void digitalEnvoyDataPostsEveryField() throws Exception {
        // A device has an ANDROID_ID; Robolectric's settings hold none.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1d2b7e4c80");
        Object[] answer = new Object[2];
        // Nine values go in, and the callback receives a success flag and the raw response text.
        IPFinder.getDigitalEnvoyData(app(), EMAIL, "78701", "100 Congress Ave", "Austin", "TX", "US", "30.267153", "-97.743061",
                (success, response) -> {
                    answer[0] = success;
                    answer[1] = response;
                });
        waitFor(() -> answer[0] != null);
        // The response doubles as the failure message, so a failed post shows what the server
        // answered.
        assertEquals(String.valueOf(answer[1]), true, answer[0]);
        JSONObject result = new JSONObject((String) answer[1]);
        assertEquals("success", result.getString("status"));
        // Volley fails a request whose form holds a null, so all 25 fields arrived with values.
        assertEquals(25, result.getInt("fields"));
    }

    @Test
    public void deleteCacheEmptiesTheCacheFolder() throws Exception {
        // A nested folder with a file plus a file at the top, so deleteCache must remove
        // subfolders with their contents as well as top-level files.
        File nested = new File(app().getCacheDir(), "volley/images");
        assertTrue(nested.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(nested, "a.bin"))) {
            out.write(new byte[]{1, 2, 3});
        }
        new FileOutputStream(new File(app().getCacheDir(), "top.txt")).close();
        IPFinder.deleteCache(app());
        assertArrayEquals(new String[0], app().getCacheDir().list());
        // deleteDir on a path that does not exist returns false.
        assertFalse(IPFinder.deleteDir(new File(app().getCacheDir(), "missing")));
    }

    @Test
    public void setBadgeBroadcastsCountForLauncher() {
        MainActivity.setBadge(app(), 7);
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The badge broadcast is the last one sent, after any the app sent during setup.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(7, badge.getIntExtra("badge_count", -1));
        assertEquals(app().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        // The launcher class named in the broadcast is LoginActivity, the activity the launch
        // intent starts.
        assertEquals(LoginActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }
}
