package jp.co.norvirel.ReticleVwGL;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Does what the GL host and the clock do on a device: calls the renderer and lets the timer tick. */
final class GlHost {
    private GlHost() {
    }

    static void draw(StarChartGLSurfaceView chart) {
        chart.renderer.onSurfaceCreated(null, null);
        chart.renderer.onSurfaceChanged(null, chart.getWidth(), chart.getHeight());
        chart.renderer.onDrawFrame(null);
    }

    /** Lets the 30 ms clock timer run for about this many ticks and the main looper take them. */
    static void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
