package jp.co.norvirel.ReticleVwGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import unnamed.StarCatalog;

/*
 * The catalogue's stars as round point sprites in the chart frame (-x, z, y). The stars are
 * grouped by whole magnitude, and each group is one point buffer drawn at one size, larger for
 * brighter stars; even the faintest group keeps a size of two pixels.
 */
public class StarField
{
    public final float radius = 10f;
    // Group 0 holds the stars brighter than magnitude 0, group g those from g-1 to g.
    public final int groupCount = 9;
    public ReticleModel model = new ReticleModel();
    public ReticleModel.Coords[] coords;
    public int[] groups;
    public int[] counts = new int[groupCount];
    public FloatBuffer[] buffers = new FloatBuffer[groupCount];
    public int textureId = -1;

    public void initialize()
    {
        StarCatalog sc = new StarCatalog();
        coords = new ReticleModel.Coords[sc.stars.length];
        groups = new int[sc.stars.length];
        for( int i = 0; i < sc.stars.length; i++ )
        {
            float[] p = sc.stars[i].position;
            coords[i] = model.coordsOf( p[0], p[1], p[2] );
            int g = Math.floorDiv( sc.stars[i].tier, 10 ) + 1;
            groups[i] = Math.max( 0, Math.min( groupCount - 1, g ) );
            counts[groups[i]]++;
        }
        createTexture();
    }

    public void applyPrecession( ReticleModel.Rotation rotation )
    {
        float[][] points = new float[groupCount][];
        int[] filled = new int[groupCount];
        for( int g = 0; g < groupCount; g++ )
            points[g] = new float[counts[g] * 3];
        for( int i = 0; i < coords.length; i++ )
        {
            int g = groups[i];
            putChartPoint( points[g], filled[g]++, model.rotate( rotation, coords[i] ), radius );
        }
        for( int g = 0; g < groupCount; g++ )
            buffers[g] = toBuffer( points[g] );
    }

    // Point size of a group: the level (4 at the default frustum) sets the magnitude at which
    // the sizes run down to their two-pixel floor, three levels fainter.
    public final float pointSize( int group, int level )
    {
        float magnitude = group - 0.5f;
        return 2f + 3f * Math.max( 0f, level + 3 - magnitude );
    }

    public void draw( ShaderManager.ProgramHandles p, int level, float scale )
    {
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glUniform1i( p.texLocation, 0 );
        for( int g = 0; g < groupCount; g++ )
        {
            if( counts[g] == 0 )
                continue;
            GLES20.glUniform1f( p.pointSizeLocation, pointSize( g, level ) * scale );
            GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, buffers[g] );
            GLES20.glDrawArrays( GLES20.GL_POINTS, 0, counts[g] );
        }
    }

    public void createTexture()
    {
        int[] ids = new int[1];
        GLES20.glGenTextures( 1, ids, 0 );
        textureId = ids[0];
        Bitmap bm = Bitmap.createBitmap( 64, 64, Bitmap.Config.ARGB_8888 );
        Canvas c = new Canvas( bm );
        Paint p = new Paint();
        p.setAntiAlias( true );
        p.setColor( Color.WHITE );
        c.drawCircle( 32f, 32f, 30f, p );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
        GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bm, 0 );
        bm.recycle();
    }

    // Writes an equatorial direction as point index of the chart frame (-x, z, y).
    public static void putChartPoint( float[] points, int index, ReticleModel.Coords c, float radius )
    {
        points[index * 3] = (float)-c.x * radius;
        points[index * 3 + 1] = (float)c.z * radius;
        points[index * 3 + 2] = (float)c.y * radius;
    }

    public static FloatBuffer toBuffer( float[] points )
    {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect( points.length * 4 );
        byteBuf.order( ByteOrder.nativeOrder() );
        FloatBuffer buffer = byteBuf.asFloatBuffer();
        buffer.put( points );
        buffer.position( 0 );
        return buffer;
    }
}
