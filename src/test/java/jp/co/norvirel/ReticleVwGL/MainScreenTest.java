/*
 * Robolectric tests that drive the main screen through its user-visible paths: launch from the
 * splash, the clock, the location grant, device tilt, pinch and drag, the settings round trip, and
 * restoring state after a restart or a turn to landscape. Most tests build the activity through
 * start(), which keeps the controller in a field so the @After method can end its lifecycle. GL
 * work is run by hand through GlHost, because no GL thread exists on the host.
 */
package jp.co.norvirel.ReticleVwGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Every test assigns this, so the teardown can reach whichever main activity was built last.
     */
    private ActivityController<ReticleVwGL> main;

    private ReticleVwGL start() {
        // setup() runs create, start, resume and visible. Window focus is then reported as a
        // device does once the window shows.
        main = Robolectric.buildActivity(ReticleVwGL.class).setup().windowFocusChanged(true);
        return main.get();
    }

    @After
    public void stopTimer() {
        // Null only if a test fails before it builds the main screen.
        if (main != null) {
            // Ends the activity's lifecycle so whatever it started on resume is torn down before
            // the next test.
            main.pause().stop().destroy();
        }
    }

    private static SharedPreferences prefs() {
        // The file that both the splash and the main screen use for the start-up flag. Mode 0 is
        // private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("StarBookGLStartUp", 0);
    }

    @Test
    public void launcherShowsTheSplashThenOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(shadowOf(splash).getContentView());
        assertTrue(prefs().getBoolean("StartUp", false));

        // Advances the main looper's clock by 10 ms, so the splash's queued start of the main
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ReticleVwGL.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Builds the main screen from the exact intent the splash sent.
        main = Robolectric.buildActivity(ReticleVwGL.class, next).setup();
        assertNotNull(main.get().chartView);
        // The default here is true, so false proves the main screen stored false.
        assertFalse("the main screen takes the start-up flag", prefs().getBoolean("StartUp", true));
    }

    @Test
    public void clockShowsTheTimeOnceTheTimerTicks() throws Exception {
        ReticleVwGL a = start();
        // Runs the renderer once, then lets about 15 ticks of 30 ms pass before the clock is read.
        GlHost.draw(a.chartView);
        GlHost.tick(15);
        String clock = ((TextView) a.findViewById(R.id.textView1)).getText().toString();
        // Expects a four-digit year, then two-digit month, day, hour and minute.
        assertTrue(clock, clock.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}"));
    }

    @Test
    public void grantedLocationSetsTheObserverAndTurnsTheViewSouth() {
        ReticleVwGL a = start();
        // The activity has already asked for the location permission, with request code 1000.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // Granted in the shadow first, so any self-check the activity makes while it handles the
        // result agrees with the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1000, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Location sydney = new Location(LocationManager.NETWORK_PROVIDER);
        sydney.setLatitude(-33.87);
        sydney.setLongitude(151.21);
        sydney.setTime(System.currentTimeMillis());
        // Both time stamps are set to now, so the platform sees a complete, current fix.
        sydney.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(sydney);
        // Delivers the location callback queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-33.87, a.chartView.latitude, 1e-4);
        assertEquals(151.21, a.chartView.longitude, 1e-4);
        // The zone is in hours from the raw offset, which ignores daylight saving. For example,
        // 32,400,000 ms gives 9.0.
        assertEquals(TimeZone.getDefault().getRawOffset() / 3600000.0, a.chartView.timeZone, 1e-6);
        // A southern latitude turns the automatic view away from the north sky.
        assertFalse("automatic view turns south", a.chartView.northSky);
    }

    @Test
    public void tiltingTheDeviceMovesTheViewOffsetSmoothly() {
        // Only created at first, so both sensors can be registered with the shadow manager before
        // start and resume.
        main = Robolectric.buildActivity(ReticleVwGL.class).create();
        SensorManager sm = (SensorManager) main.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(accel);
        shadowOf(sm).addSensor(magnet);
        main.start().resume().visible();
        StarChartGLSurfaceView chart = main.get().chartView;

        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[] {0f, 20f, -40f}).build());
        // held upright and tipped 45 degrees to one side, for eight readings
        for (int i = 0; i < 8; i++) {
            // Equal x and z of 6.94, about g·sin 45°, form a 45-degree tilt, and the chart reports
            // it as -45.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {6.94f, 0f, 6.94f}).build());
        }
        assertEquals(-45f, chart.viewOffset, 0.5f);

        // The mirrored tilt reads +45, so the mean is (7 × -45 + 45) / 8 = -33.75.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] {-6.94f, 0f, 6.94f}).build());
        // the offset is the mean of the last eight readings: one reading of the other side moves it an eighth
        assertEquals(-45f + 90f / 8f, chart.viewOffset, 0.5f);
    }

    /**
     * Builds one event with a finger per (x, y) pair, using pointer ids equal to their index. down
     * stays fixed for the whole gesture while the event time is now.
     */
    private static MotionEvent touch(long down, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        // After the coordinates come meta state, buttons, x and y precision of 1, then device,
        // edge flags, source and flags, all 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /**
     * Two fingers on x = 100, centred on y = 150, spread from fromSpan to toSpan in four moves 10
     * ms apart.
     */
    private static void pinch(ReticleVwGL a, float fromSpan, float toSpan) {
        long t = SystemClock.uptimeMillis();
        float c = 150f;
        a.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 100f, c - fromSpan / 2));
        // Pointer index 1 is shifted into the action, so this is the second finger going down.
        a.onTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100f, c - fromSpan / 2, 100f, c + fromSpan / 2));
        for (int i = 1; i <= 4; i++) {
            // From 200 to 600 the spans run 300, 400, 500 and 600.
            float span = fromSpan + (toSpan - fromSpan) * i / 4;
            SystemClock.sleep(10);
            a.onTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 100f, c - span / 2, 100f, c + span / 2));
        }
        a.onTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                100f, c - toSpan / 2, 100f, c + toSpan / 2));
        a.onTouchEvent(touch(t, MotionEvent.ACTION_UP, 100f, c - toSpan / 2));
    }

    @Test
    public void pinchZoomStaysBetweenOneAndTwoAndDragShiftsTheReticle() {
        ReticleVwGL a = start();
        GlHost.draw(a.chartView);

        pinch(a, 200f, 600f);
        // The span is tripled here, and the zoom must stop at 2. Cutting it to a third must bring
        // it back to 1.
        assertEquals(2f, a.chartView.zoomLevel, 1e-6f);
        pinch(a, 600f, 200f);
        assertEquals(1f, a.chartView.zoomLevel, 1e-6f);

        dragSideways(a);
        // The 400-pixel drag to the right must come out as a pan of 0.3 on x.
        assertEquals(0.3f, a.chartView.panOffset.x, 1e-6f);
    }

    /**
     * Five moves of 80 pixels take the finger from x = 20 to x = 420.
     */
    private static void dragSideways(ReticleVwGL a) {
        long t = SystemClock.uptimeMillis();
        a.onTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 20f, 100f));
        for (int i = 1; i <= 5; i++) {
            SystemClock.sleep(10);
            a.onTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 20f + 80f * i, 100f));
        }
        a.onTouchEvent(touch(t, MotionEvent.ACTION_UP, 420f, 100f));
    }

    /**
     * The settings icon starts the settings screen for result code 1002. The test builds that
     * screen from the intent, taps one night button and one sky button, and taps textView10 to
     * finish it.
     */
    private static void chooseSettings(ReticleVwGL a, int nightButton, int skyButton) {
        a.findViewById(R.id.imageButton1).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1002, request.requestCode);
        SettingsDialog settings = Robolectric.buildActivity(SettingsDialog.class, request.intent).setup().get();
        settings.findViewById(nightButton).performClick();
        settings.findViewById(skyButton).performClick();
        settings.findViewById(R.id.textView10).performClick();
        assertTrue(settings.isFinishing());
        // Hands the finished screen's result back to the main activity by hand.
        shadowOf(a).receiveResult(request.intent, shadowOf(settings).getResultCode(),
                shadowOf(settings).getResultIntent());
    }

    @Test
    public void settingsComeBackToTheMainScreen() {
        ReticleVwGL a = start();
        chooseSettings(a, R.id.segment1r, R.id.segment2r);

        assertTrue(a.chartView.nightMode);
        assertFalse("south sky chosen", a.chartView.northSky);
        // Night mode makes the clock text dark red and swaps the settings icon for its night
        // image.
        assertEquals(Color.rgb(80, 0, 0), ((TextView) a.findViewById(R.id.textView1)).getCurrentTextColor());
        ImageButton icon = a.findViewById(R.id.imageButton1);
        assertEquals(R.drawable.setting256d, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The left and centre choices undo both settings.
        chooseSettings(a, R.id.segment1l, R.id.segment2c);
        assertFalse(a.chartView.nightMode);
        assertTrue("north sky chosen", a.chartView.northSky);
        assertEquals(Color.WHITE, ((TextView) a.findViewById(R.id.textView1)).getCurrentTextColor());
        assertEquals(R.drawable.setting256, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void settingsZoomAndPositionSurviveARestart() throws Exception {
        ReticleVwGL a = start();
        GlHost.draw(a.chartView);
        GlHost.tick(30);
        chooseSettings(a, R.id.segment1r, R.id.segment2r);
        dragSideways(a);
        a.chartView.setZoomLevel(1.5f, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1000, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Location sapporo = new Location(LocationManager.NETWORK_PROVIDER);
        sapporo.setLatitude(43.06);
        sapporo.setLongitude(141.35);
        sapporo.setTime(System.currentTimeMillis());
        sapporo.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(sapporo);
        shadowOf(Looper.getMainLooper()).idle();
        // Ends the first instance, so the next start() must rebuild its state from what was saved.
        main.pause().stop().destroy();

        ReticleVwGL again = start();
        GlHost.draw(again.chartView);
        GlHost.tick(30);
        assertTrue(again.chartView.nightMode);
        assertEquals(1.5f, again.chartView.zoomLevel, 1e-6f);
        assertEquals(43.06, again.chartView.latitude, 1e-4);
        assertEquals(141.35, again.chartView.longitude, 1e-4);
        assertFalse("south sky kept in the north", again.chartView.northSky);
        assertEquals("drag kept in the same orientation", 0.3f, again.chartView.panOffset.x, 1e-6f);
        main.pause().stop().destroy();

        // Turns the screen to landscape before the third start.
        RuntimeEnvironment.setQualifiers("+land");
        ReticleVwGL turned = start();
        GlHost.draw(turned.chartView);
        GlHost.tick(30);
        // The 0.3 pan, saved on x in portrait, must reappear on y, with x back at 0.
        assertEquals("drag carried onto the other axis", 0.3f, turned.chartView.panOffset.y, 1e-6f);
        assertEquals(0f, turned.chartView.panOffset.x, 1e-6f);
    }
}
