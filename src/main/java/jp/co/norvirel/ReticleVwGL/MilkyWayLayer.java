/*
 * Turns the figure and boundary line data into two vertex buffers in one constructor pass. Every
 * vertex is rotated by the rotation passed in and scaled to radius 10. draw only binds one of the
 * buffers and issues GL_LINES, so a different rotation needs a new instance.
 */
package jp.co.norvirel.ReticleVwGL;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import unnamed.ConstellationBorders;
import unnamed.ConstellationData;
import unnamed.StarCatalog;

/*
 * The constellation figures (the segments of ConstellationData.lineIds between catalogue stars)
 * and the constellation boundaries, both precessed to the date and drawn as lines in the chart
 * frame (-x, z, y).
 */
public class MilkyWayLayer
{
    /**
     * The same radius as StarField, so figure lines end on the star sprites.
     */
    public final float radius = 10f;
    public ReticleModel model = new ReticleModel();
    public FloatBuffer figureLines;
    public int figureCount;
    public FloatBuffer borderLines;
    public int borderCount;

    public MilkyWayLayer( ReticleModel.Rotation rotation )
    {
        StarCatalog sc = new StarCatalog();
        long[] ids = new ConstellationData().lineIds;
        // lineIds holds the two ends of each segment one after the other.
        figureCount = ids.length;
        // figureCount counts vertices, not segments, and GL_LINES pairs them. Six ids make three
        // segments.
        float[] points = new float[figureCount * 3];
        for( int i = 0; i < figureCount; i++ )
        {
            // Each id is an index into the catalogue's star array, narrowed from long to int.
            float[] p = sc.stars[(int)ids[i]].position;
            StarField.putChartPoint( points, i, model.rotate( rotation, model.coordsOf( p[0], p[1], p[2] ) ), radius );
        }
        figureLines = StarField.toBuffer( points );

        double[][] lines = new ConstellationBorders().lines;
        borderCount = 0;
        for( double[] line : lines )
            borderCount += (line.length / 2 - 1) * 2;
        points = new float[borderCount * 3];
        int index = 0;
        for( double[] line : lines )
        {
            // i starts at the second point, and each pass writes the segment from the previous
            // point to this one. Inner points are written twice because GL_LINES shares no
            // vertices.
            for( int i = 2; i < line.length; i += 2 )
            {
                StarField.putChartPoint( points, index++, model.rotate( rotation, direction( line[i - 2], line[i - 1] ) ), radius );
                StarField.putChartPoint( points, index++, model.rotate( rotation, direction( line[i], line[i + 1] ) ), radius );
            }
        }
        borderLines = StarField.toBuffer( points );
    }

    /**
     * Turns degrees into an equatorial unit vector. ra 90, dec 0 gives about (0, 1, 0), which
     * putChartPoint places at (0, 0, 10).
     */
    public final ReticleModel.Coords direction( double ra, double dec )
    {
        double r = Math.toRadians( ra );
        double d = Math.toRadians( dec );
        return model.coordsOf( Math.cos( d ) * Math.cos( r ), Math.cos( d ) * Math.sin( r ), Math.sin( d ) );
    }

    public void draw( ShaderManager.ProgramHandles p, boolean borders )
    {
        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0,
                                      borders ? borderLines : figureLines );
        GLES20.glLineWidth( 1.0f );
        // The count is the number of vertices in the chosen buffer, two per segment.
        GLES20.glDrawArrays( GLES20.GL_LINES, 0, borders ? borderCount : figureCount );
    }
}
