package jp.co.norvirel.ReticleVwGL;

import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Host stand-in: Robolectric's default (legacy) Paint has no font engine and gives all-zero float
 * font metrics, which would make the settings title bitmap zero pixels high. This gives the
 * proportions of a common sans-serif font at the paint's text size.
 */
@Implements(Paint.class)
public class FontMetricsShadow extends ShadowPaint {
    @RealObject private Paint paint;

    @Implementation
    protected float getFontMetrics(Paint.FontMetrics metrics) {
        float size = paint.getTextSize();
        if (metrics != null) {
            metrics.top = -1.06f * size;
            metrics.ascent = -0.93f * size;
            metrics.descent = 0.24f * size;
            metrics.bottom = 0.27f * size;
            metrics.leading = 0f;
        }
        return 1.17f * size;
    }
}
