/*
 * Builds one texture per constellation by drawing its name centred on a 256×256 bitmap, and pairs
 * each with a one-vertex position buffer placed just outside the unit sphere. createTextures
 * allocates both arrays and issues GL calls, so it needs a current GL context and must run before
 * draw, which reads textureIds.length and positions[i]. draw then issues one point-sprite call per
 * constellation, sized from the caller's scale.
 */
package jp.co.norvirel.ReticleVwGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import unnamed.ConstellationData;

/*
 * The constellation names, one text texture each, drawn as point sprites at the constellations'
 * positions in the chart frame (-x, z, y).
 */
public class GroundLayer
{
    public final float radius = 1.2f;
    public ConstellationData data = new ConstellationData();
    public FloatBuffer[] positions;
    public int[] textureIds;

    // language 0 is Japanese, 1 English.
    public void createTextures( int language )
    {
        int n = data.constellations.length;
        positions = new FloatBuffer[n];
        textureIds = new int[n];
        GLES20.glGenTextures( n, textureIds, 0 );
        for( int i = 0; i < n; i++ )
        {
            float[] p = data.constellations[i].position;
            // The same (-x, z, y) mapping as StarField.putChartPoint, done inline at radius 1.2.
            // For example, position (1, 0, 0) becomes (-1.2, 0, 0).
            positions[i] = StarField.toBuffer( new float[]{ -p[0] * radius, p[2] * radius, p[1] * radius } );

            Bitmap bm = Bitmap.createBitmap( 256, 256, Bitmap.Config.ARGB_8888 );
            Canvas c = new Canvas( bm );
            Paint paint = new Paint();
            paint.setColor( Color.rgb( 100, 140, 200 ) );
            paint.setTextSize( 24 );
            paint.setAntiAlias( true );
            String name = data.constellations[i].names[language];
            // measureText gives the drawn width, so a 60-pixel name starts at x = 98 and is
            // centred. y = 128 is the baseline, so the text sits just above the bitmap's middle.
            c.drawText( name, 128f - paint.measureText( name ) / 2f, 128f, paint );

            GLES20.glPixelStorei( GLES20.GL_UNPACK_ALIGNMENT, 1 );
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureIds[i] );
            // Without this, GLES's default minifying filter expects mipmaps, and this texture has
            // none, so it would be incomplete.
            GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR );
            GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bm, 0 );
            // texImage2D has already copied the pixels into GL, so the bitmap can be freed right
            // away.
            bm.recycle();
        }
    }

    public void draw( ShaderManager.ProgramHandles p, float scale )
    {
        // Each constellation has its own texture, so unit 0 is rebound and a separate one-point
        // draw is issued for each.
        for( int i = 0; i < textureIds.length; i++ )
        {
            GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureIds[i] );
            GLES20.glUniform1i( p.texLocation, 0 );
            // The 256-pixel label is stretched over a sprite of 200 × scale pixels, for example
            // 300 pixels at scale 1.5.
            GLES20.glUniform1f( p.pointSizeLocation, 200f * scale );
            GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, positions[i] );
            GLES20.glDrawArrays( GLES20.GL_POINTS, 0, 1 );
        }
    }
}
