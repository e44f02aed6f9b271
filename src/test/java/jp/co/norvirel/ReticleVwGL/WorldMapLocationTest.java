/*
 * Drives the map screen where the observer's place and time zone are chosen. The tests cover a
 * first start of the main screen asking once for the place, drags that move latitude and
 * longitude, time zone buttons and typed entries with their limits, a confirmation dialog when the
 * zone does not fit the longitude, and a saved place taking a new zone. The helpers open the map
 * the way the main screen does, simulate a drag, type a zone and press Enter, and find the main
 * screen's map request by its code.
 */
package jp.co.norvirel.ReticleVwGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorldMapLocationTest {
    /** The map as the main screen opens it: Tokyo, time zone 9, on a 320x470 phone. */
    private static WorldMapLocation map() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldMapLocation.class)
                .putExtra("Latitude", 35.7f).putExtra("Longitude", 139.7f).putExtra("TimeZone", 9f)
                .putExtra("DispWidth", 320).putExtra("DispHeight", 470);
        // Giving the window focus matches the way the map is opened in the first-start test.
        return Robolectric.buildActivity(WorldMapLocation.class, intent).setup().windowFocusChanged(true).get();
    }

    /** The request the main screen made for the map, if it made one. */
    private static ShadowActivity.IntentForResult mapRequest(ReticleVwGL main) {
        ShadowActivity.IntentForResult request;
        // Queued requests are drained until one with code 1003 turns up; requests with other codes
        // are discarded, and null means none was made.
        while ((request = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (request.requestCode == 1003) {
                return request;
            }
        }
        return null;
    }

    private static void drag(WorldMapLocation map, float dx, float dy) throws InterruptedException {
        // The touch goes down at (100, 100), moves by (dx, dy) at 10 ms, and lifts at 20 ms, with
        // six timer ticks between the move and the lift.
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
        map.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100f + dx, 100f + dy, 0));
        GlHost.tick(6);
        map.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100f + dx, 100f + dy, 0));
    }

    private static void typeTimeZone(WorldMapLocation map, String text) {
        EditText input = map.findViewById(R.id.editText1);
        input.setText(text);
        // Enter is sent as a press and a release, which is how the tests submit a typed zone.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private static String timeZoneText(WorldMapLocation map) {
        return ((EditText) map.findViewById(R.id.editText1)).getText().toString();
    }

    @Test
    public void mainScreenWithoutLocationAsksOnceForThePlaceOnTheMap() throws Exception {
        ShadowBuild.setBrand("Amazon");
        ActivityController<ReticleVwGL> main = Robolectric.buildActivity(ReticleVwGL.class).setup();
        ShadowActivity.IntentForResult request = mapRequest(main.get());
        assertEquals(WorldMapLocation.class.getName(), request.intent.getComponent().getClassName());
        WorldMapLocation map = Robolectric.buildActivity(WorldMapLocation.class, request.intent)
                .setup().windowFocusChanged(true).get();
        // The zone arrives as 9 and shows as "9.0".
        assertEquals("9.0", timeZoneText(map));

        Bitmap before = map.overlayBitmap;
        // up a tenth of the height and right a tenth of the width: +20 degrees each way
        drag(map, 32f, -47f);
        assertNotSame(before, map.overlayBitmap);
        assertSame(map.overlayBitmap, ((BitmapDrawable) ((ImageView) map.findViewById(R.id.imageView1)).getDrawable()).getBitmap());
        // A move of 32 px right and 47 px up gives 35.7 + 20 = 55.7 latitude and 139.7 + 20 =
        // 159.7 longitude.
        assertEquals(55.7f, map.latitude, 1e-3f);
        assertEquals(159.7f, map.longitude, 1e-3f);

        map.findViewById(R.id.button3).performClick();
        // One raise takes the zone from 9 to 10, and OK then finishes the map with no dialog.
        map.findViewById(R.id.button1).performClick();
        assertTrue("10 hours fits 159.7 degrees east", map.isFinishing());
        // The map's result is handed back to the main screen, whose chart then takes the new
        // latitude, longitude and zone.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals(55.7, main.get().chartView.latitude, 1e-3);
        assertEquals(159.7, main.get().chartView.longitude, 1e-3);
        assertEquals(10.0, main.get().chartView.timeZone, 1e-6);
        main.pause().stop().destroy();

        main = Robolectric.buildActivity(ReticleVwGL.class).setup();
        // A second start of the main screen makes no map request.
        assertNull("the place is not asked for again", mapRequest(main.get()));
        main.pause().stop().destroy();
    }

    @Test
    public void dragKeepsLatitudeOnTheMapAndWrapsLongitude() throws Exception {
        WorldMapLocation map = map();
        map.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 100f, 0));
        map.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100f, 100f, 0));
        assertEquals("a tap keeps the place", 35.7f, map.latitude, 1e-3f);
        // At 20 degrees per 32 px, 100 px is 62.5 degrees, so 139.7 + 62.5 = 202.2 wraps to
        // -157.8. A full-height move of 200 degrees would reach 235.7 latitude, but it stops at
        // 80.
        drag(map, 100f, -470f);
        assertEquals(80f, map.latitude, 1e-3f);
        assertEquals(-157.8f, map.longitude, 1e-2f);
        // Moving 940 px down is 400 degrees, but latitude stops at -60, so the map keeps it
        // between -60 and 80.
        drag(map, 0f, 940f);
        assertEquals(-60f, map.latitude, 1e-3f);
    }

    @Test
    public void timeZoneButtonsStayWithinTwelveHours() {
        WorldMapLocation map = map();
        for (int i = 0; i < 5; i++) {
            // Starting from 9.0, the zone stops at 12.0 however many raises follow, and 30 lowers
            // stop at -12.0.
            map.findViewById(R.id.button3).performClick();
        }
        assertEquals("12.0", timeZoneText(map));
        for (int i = 0; i < 30; i++) {
            map.findViewById(R.id.button2).performClick();
        }
        assertEquals("-12.0", timeZoneText(map));
    }

    @Test
    public void typedTimeZoneIsCheckedForRangeAndNumber() {
        WorldMapLocation map = map();
        String error = map.getString(R.string.err_value_of_timezone);
        typeTimeZone(map, "-5.5");
        assertEquals(-5.5f, map.timeZone, 0f);
        // A half-hour zone of -5.5 is taken as it is typed, with no warning toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        typeTimeZone(map, "13");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Out-of-range and non-numeric entries both show the same warning and leave the last good
        // zone in place.
        assertEquals(-5.5f, map.timeZone, 0f);
        ShadowToast.reset();
        typeTimeZone(map, "east");
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        ((EditText) map.findViewById(R.id.editText1)).setText("-13");
        map.findViewById(R.id.button1).performClick();
        // OK checks the field as well, so -13 is refused and the map stays open.
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
    }

    @Test
    public void mismatchedTimeZoneAsksFirstAndOkReturnsThePlace() {
        WorldMapLocation map = map();
        ((EditText) map.findViewById(R.id.editText1)).setText("0");
        // A zone of 0 at 139.7 east brings up a dialog before anything is returned.
        map.findViewById(R.id.button1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so the dialog's click handling finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(map.isFinishing());

        map.findViewById(R.id.button1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        Intent result = shadowOf(map).getResultIntent();
        assertEquals(35.7f, result.getFloatExtra("Latitude", 0f), 0f);
        assertEquals(139.7f, result.getFloatExtra("Longitude", 0f), 0f);
        // The fallback values given to getFloatExtra differ from the expected ones, so a missing
        // extra cannot pass.
        assertEquals(0f, result.getFloatExtra("TimeZone", 9f), 0f);
    }

    @Test
    public void savedPlaceAtThePositionKeepsTheNewTimeZone() {
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("StarBookLocation", 0);
        // One saved place at Tokyo is stored; commit writes it before the map opens and reads it.
        saved.edit().putInt("nLocation", 1).putFloat("Latitude1", 35.7f).putFloat("Longitude1", 139.7f)
                .putFloat("TimeZone1", 9f).putFloat("LatLngZoom1", 1f).putString("LocationName1", "Tokyo")
                .putInt("SelLocation", 0).commit();
        WorldMapLocation map = map();
        ((EditText) map.findViewById(R.id.editText1)).setText("10");
        map.findViewById(R.id.button1).performClick();
        assertTrue(map.isFinishing());
        // The saved entry at the map's position takes zone 10 in place, with no second entry added
        // and the selection left at 0.
        assertEquals(10f, saved.getFloat("TimeZone1", 0f), 0f);
        assertEquals(1, saved.getInt("nLocation", 0));
        assertEquals(0, saved.getInt("SelLocation", -1));
    }
}
