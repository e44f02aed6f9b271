package jp.co.norvirel.ReticleVwGL;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way a launcher does, on Robolectric's Android (its shadows and no-op
 * GLES20 stand in for the device and the GPU), and prints what the main screen holds. It does the
 * host's part only: it follows the splash screen's intent, calls the chart's renderer as the GL
 * host would and lets the clock timer tick. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();

        ActivityController<ReticleVwGL> main = Robolectric.buildActivity(ReticleVwGL.class, next).setup().windowFocusChanged(true);
        StarChartGLSurfaceView chart = main.get().chartView;
        GlHost.draw(chart);
        GlHost.tick(20);
        chart.renderer.onDrawFrame(null);

        System.out.println("Clock:       " + ((TextView) main.get().findViewById(R.id.textView1)).getText());
        System.out.println("Observer:    latitude " + chart.latitude + ", longitude " + chart.longitude
                + ", time zone " + chart.timeZone);
        System.out.println("Reticle:     " + (chart.northSky ? "north" : "south")
                + ", turned " + chart.siderealOffset + " degrees");
        System.out.println("Night mode:  " + (chart.nightMode ? "on" : "off"));
        main.pause().stop().destroy();
    }
}
