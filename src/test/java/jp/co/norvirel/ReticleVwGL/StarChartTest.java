/*
 * Checks the star chart on Robolectric's Android: the main screen builds and draws it in Japanese
 * and US English, a settings result turns the view from the north pole to the south pole, the sky
 * is aimed from the computed sidereal angle, and labels, figure lines, borders and stars land at
 * their catalogue places after precession. The helpers read vertex triples back out of the chart's
 * float buffers and turn them into right ascension and declination, so each place is checked
 * against catalogue degrees.
 */
package jp.co.norvirel.ReticleVwGL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.nio.FloatBuffer;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StarChartTest {
    private final ReticleModel model = new ReticleModel();

    /** Right ascension and declination in degrees of a chart-frame point (-x, z, y). */
    private static double[] raDec(float[] p) {
        // A point at (-10, 0, 0) gives 0 degrees, (0, 0, 10) gives 90, and (0, 0, -10) gives -90,
        // which the next lines move to 270 so results stay in 0 to 360.
        double ra = Math.toDegrees(Math.atan2(p[2], -p[0]));
        double r = Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]);
        // Declination divides by the radius, so any sphere size works; (0, 10, 0) gives 90.
        return new double[] {ra < 0 ? ra + 360 : ra, Math.toDegrees(Math.asin(p[1] / r))};
    }

    private static float[] point(FloatBuffer buffer, int index) {
        // Vertices are packed as x, y, z triples, so vertex n starts at float 3n; absolute gets
        // leave the buffer position unmoved.
        return new float[] {buffer.get(index * 3), buffer.get(index * 3 + 1), buffer.get(index * 3 + 2)};
    }

    private static void assertAt(double ra, double dec, float[] p) {
        double[] rd = raDec(p);
        assertEquals(dec, rd[1], 0.002);
        // Near a pole, right ascension circles crowd together and an arc error is magnified by
        // 1/cos(dec), so above 85 degrees the allowed error is widened to 0.05.
        assertEquals(ra, rd[0], Math.abs(dec) > 85 ? 0.05 : 0.002);
    }

    @Test
    public void chartIsBuiltAndDrawnInBothLanguagesNorthAndSouth() {
        // The default locale is changed in the loop and put back in finally so other tests see the
        // one they started with.
        Locale before = Locale.getDefault();
        try {
            for (Locale locale : new Locale[] {Locale.JAPAN, Locale.US}) {
                Locale.setDefault(locale);
                ActivityController<ReticleVwGL> main = Robolectric.buildActivity(ReticleVwGL.class).setup();
                StarChartGLSurfaceView chart = main.get().chartView;
                // Japanese selects language mode 0 and US English mode 1.
                assertEquals(locale == Locale.JAPAN ? 0 : 1, chart.languageMode);
                GlHost.draw(chart);
                assertEquals(100, chart.loadingStage);
                // Both the drawn field and the standalone star test expect 1402 stars over all
                // brightness groups.
                assertEquals(1402, sum(chart.starField.counts));
                assertTrue(chart.constellationLines.figureCount > 0 && chart.constellationLines.borderCount > 0);
                assertEquals(90, chart.constellationNames.textureIds.length);
                for (CircleGrid.GridRing ring : chart.equatorialGrid.rings) {
                    for (int i = 0; i < ring.vertexCount; i++) {
                        float[] p = point(ring.vertices, i);
                        // Every grid vertex must lie on the radius-10 sky sphere.
                        assertEquals("grid vertex on the sky", 10f, Math.sqrt(p[0] * p[0] + p[1] * p[1] + p[2] * p[2]), 1e-3);
                    }
                }
                assertFalse(chart.starLabels.rowLabels.isEmpty());
                assertTrue("north reticle", chart.reticle.north);
                // A y component above 0.99 of the look vector's length keeps it within about 8
                // degrees of the north pole without needing a unit vector.
                assertTrue("looks at the north pole", chart.lookDirection.y > 0.99f * length(chart));

                main.get().findViewById(R.id.imageButton1).performClick();
                Intent settings = shadowOf(main.get()).getNextStartedActivityForResult().intent;
                // The settings screen's answer is played back as its result, with ANSView set to
                // 2, which the following checks show turns the reticle and view south.
                shadowOf(main.get()).receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("ANSView", 2));
                chart.renderer.onDrawFrame(null);
                assertFalse("south reticle", chart.reticle.north);
                assertTrue("looks at the south pole", chart.lookDirection.y < -0.99f * length(chart));
                main.pause().stop().destroy();
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    private static int sum(int[] counts) {
        int n = 0;
        for (int c : counts) {
            n += c;
        }
        return n;
    }

    private static float length(StarChartGLSurfaceView chart) {
        ReticleModel.Vector3 v = chart.lookDirection;
        return (float) Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
    }

    private static void assertDirection(double x, double y, double z, ReticleModel.Vector3 v) {
        // Dividing by the length makes the check about direction only, so vectors of any size
        // compare.
        double n = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
        assertEquals(x, v.x / n, 1e-4);
        assertEquals(y, v.y / n, 1e-4);
        assertEquals(z, v.z / n, 1e-4);
    }

    @Test
    public void skyIsAimedAtThePoleWithTheZenithUpAndEastOnTheEquator() {
        final int[] renders = {0};
        // Render requests are counted rather than drawn, which lets the test see exactly when the
        // view asks to be redrawn.
        StarChartGLSurfaceView chart = new StarChartGLSurfaceView(RuntimeEnvironment.getApplication(), null) {
            @Override
            public void requestRender() {
                renders[0]++;
            }
        };
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 1, 21, 30, 0);
        // The sky is computed before any surface exists, and the up vector must already be set.
        chart.computeSky(time, false);
        assertNotNull("the sky is computed before the surface", chart.upVector);
        chart.renderer.onSurfaceCreated(null, null);
        // Once the surface exists, a time change makes one render request and a zoom change a
        // second.
        chart.updateSkyTime(time, true);
        assertEquals("a new time is drawn", 1, renders[0]);
        chart.setZoomLevel(1.5f, true);
        assertEquals("a new zoom is drawn", 2, renders[0]);
        for (double lat : new double[] {35.7, -33.9}) {
            chart.setObserverLocation(9.0, lat, 139.7);
            chart.computeSky(time, false);
            double phi = Math.toRadians(lat);
            // The expected up vector and equator direction are built from this sidereal angle, so
            // the check follows whatever angle the chart computed.
            double theta = chart.siderealAngle;
            if (lat > 0) {
                chart.setViewAngles(90f, (float) lat);
                assertDirection(0, 1, 0, chart.lookDirection);
            } else {
                chart.setViewAngles(270f, (float) -lat);
                assertDirection(0, -1, 0, chart.lookDirection);
            }
            // The up vector is the observer's zenith; at latitude 35.7 its y part is sin(35.7
            // degrees), about 0.584.
            assertDirection(-Math.cos(phi) * Math.cos(theta), Math.sin(phi), Math.cos(phi) * Math.sin(theta),
                    chart.upVector);
            chart.setViewAngles(0f, 0f);
            // This direction has zero dot product with the zenith, since
            // -cos(phi)cos(theta)sin(theta) + cos(phi)sin(theta)cos(theta) = 0, so it lies on the
            // horizon.
            assertDirection(Math.sin(theta), 0, Math.cos(theta), chart.lookDirection);
        }
    }

    @Test
    public void starLabelsSitAtTheirPrecessedPlacesInTheChosenLanguage() {
        // Labels are precessed from epoch 2000 to 2026, which is why Polaris is checked at 89.372
        // degrees declination rather than its J2000 value.
        LabelRenderer labels = new LabelRenderer(model.precession(2000.0, 2026.0));
        LabelRenderer.Label polaris = null;
        for (LabelRenderer.Label l : labels.rowLabels) {
            // Each label holds its texts by language: slot 0 Japanese, slot 1 English, slot 2 the
            // Greek letter.
            if ("Polaris".equals(l.labelText[1])) {
                polaris = l;
            }
        }
        assertNotNull(polaris);
        assertEquals("北極星", polaris.labelText[0]);
        assertEquals("α", polaris.labelText[2]);
        assertEquals(46.46, polaris.position.ra, 0.05);
        assertEquals(89.372, polaris.position.dec, 0.002);
        // The stored place and the vertex in the buffer must agree, so both are checked against
        // the same coordinates.
        float[] p = {polaris.positionBuffer.get(0), polaris.positionBuffer.get(1), polaris.positionBuffer.get(2)};
        assertAt(46.46, 89.372, p);
    }

    @Test
    public void figureLinesJoinTheRightStarsAndBordersFollowTheirPolylines() {
        // Precessing from 2000 to 2000 leaves J2000 catalogue coordinates, so each vertex can be
        // compared with catalogue values directly.
        MilkyWayLayer layer = new MilkyWayLayer(model.precession(2000.0, 2000.0));
        // Orion: Betelgeuse - Bellatrix
        assertAt(88.7929, 7.4071, point(layer.figureLines, 242));
        assertAt(81.2828, 6.3497, point(layer.figureLines, 243));
        // Cassiopeia: gamma - delta
        assertAt(14.1772, 60.7167, point(layer.figureLines, 66));
        assertAt(21.4540, 60.2353, point(layer.figureLines, 67));
        // the first boundary, Andromeda - Lacerta
        assertAt(344.4653, 35.1682, point(layer.borderLines, 0));
        assertAt(344.3429, 53.1680, point(layer.borderLines, 1));
    }

    @Test
    public void everyStarIsDrawnAndThePoleStarsSitAtTheirPrecessedPlaces() {
        StarField stars = new StarField();
        stars.initialize();
        stars.applyPrecession(model.precession(2000.0, 2026.0));
        // The star total must survive precession unchanged.
        assertEquals(1402, sum(stars.counts));
        for (int g = 0; g < stars.groupCount; g++) {
            // At a zoom argument of 4, every group draws at least 2 units and each group is
            // strictly smaller than the one before it.
            assertTrue(stars.pointSize(g, 4) >= 2f);
            if (g > 0) {
                assertTrue("brighter stars are larger", stars.pointSize(g - 1, 4) > stars.pointSize(g, 4));
            }
        }
        // Polaris (V 1.97) and sigma Octantis (V 5.45)
        assertTrue(holds(stars.buffers[3], stars.counts[3], 46.462, 89.3716));
        assertTrue(holds(stars.buffers[6], stars.counts[6], 322.401, -88.8458));
    }

    private static boolean holds(FloatBuffer buffer, int count, double ra, double dec) {
        for (int i = 0; i < count; i++) {
            double[] rd = raDec(point(buffer, i));
            // Only a match within 0.001 degrees of declination and 0.05 of right ascension counts;
            // both stars checked sit near a pole.
            if (Math.abs(rd[1] - dec) < 0.001 && Math.abs(rd[0] - ra) < 0.05) {
                return true;
            }
        }
        return false;
    }
}
