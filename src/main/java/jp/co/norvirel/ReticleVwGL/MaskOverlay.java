/*
 * Draws the mask image as one textured quad. The first draw call captures the screen and reference
 * sizes, loads the mask texture and builds the vertex buffer; later calls reuse them and ignore
 * any new sizes. Both the texture-coordinate layout and the quad layout follow the portrait flag,
 * which is decided only at that first call, from sw < sh.
 */
package jp.co.norvirel.ReticleVwGL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MaskOverlay
{
    public FloatBuffer texCoordBuffer;
    public FloatBuffer positionBuffer;
    public int         textureId = -1;
    public int         screenWidth = 480;
    public int         screenHeight = 320;
    public int         refWidth = 480;
    public int         refHeight = 320;
    public boolean     portrait = false;
    
    /**
     * textureId stays -1 until the first call, so this block runs once. It must run on the thread
     * that owns the GL context.
     */
    public void draw( ShaderManager.ProgramHandles p, Context c, int sw, int sh, int rw, int rh )
    {
        if( textureId < 0 )
        {
            portrait = (sw < sh);
            screenWidth = sw;
            screenHeight = sh;
            refWidth = rw;
            refHeight = rh;
            loadTexture( c );
            updateVertices();
        }
    	GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
    	GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glUniform1i( p.texLocation, 0 );
        GLES20.glVertexAttribPointer( p.texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer );
        GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, positionBuffer );
        GLES20.glDrawArrays( GLES20.GL_TRIANGLE_STRIP, 0, 4 );
    }

    public void loadTexture( Context c )
    {
        final float[][] textureCoords = { { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f },
                                          { 0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f } };

        // The two coordinate sets map the image a quarter turn apart. In landscape, u follows x
        // and v runs downward; in portrait, u runs downward.
        int ix = (portrait) ? 0 : 1;
        ByteBuffer byteBuf = ByteBuffer.allocateDirect( textureCoords[ix].length * 4 );
        byteBuf.order( ByteOrder.nativeOrder() );
        texCoordBuffer = byteBuf.asFloatBuffer();
        texCoordBuffer.put( textureCoords[ix] );
        texCoordBuffer.position( 0 );

        int[] textures = new int[1];
        GLES20.glGenTextures( 1, textures, 0 );
        textureId = textures[0];
    	Bitmap bitmap_mask = BitmapFactory.decodeResource( c.getResources(),
    			                                     R.drawable.reticle_mask); 
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, textureId );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 
                                GLES20.GL_LINEAR );
        GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap_mask, 0 );
        bitmap_mask.recycle();
    }

    public final void updateVertices() 
    {
        float dw = portrait ? 1.0f : (float)screenWidth / (float)refWidth;
        float dh = portrait ? (float)screenHeight / (float)refHeight : 1.0f;
        // For each orientation, the first pair holds x multipliers and the second holds y
        // multipliers. In portrait, x spans -1 to 1 and y runs from 1 down to 1 - dh; in
        // landscape, y spans 1 to -1 and x runs from -1 to dw - 1.
        final float[][][] vflat = { { { 0.0f, 2.0f }, { 0.0f, -1.0f } },
                              { { 0.0f, 1.0f }, { 0.0f, -2.0f } } };
    	float[] vertices = new float[4 * 3];
        int index = 0;
        int ix = (portrait ? 0 : 1);
        for( int i = 0; i < 2; i++ )
        {
            for( int j = 0; j < 2; j++ )
            {
                // Vertices come out left-top, left-bottom, right-top, right-bottom, the order a
                // four-vertex triangle strip needs. For example, a landscape screen width of 960
                // with reference 480 gives dw 2 and x from -1 to 1.
                vertices[index++] = vflat[ix][0][i] * dw - 1.0f;
                vertices[index++] = vflat[ix][1][j] * dh + 1.0f;
                vertices[index++] = 0.0f;
            }
        }

        ByteBuffer byteBuf = ByteBuffer.allocateDirect( 4 * 3 * 4 );
        byteBuf.order( ByteOrder.nativeOrder() );
        positionBuffer = byteBuf.asFloatBuffer();
        positionBuffer.put( vertices );
        positionBuffer.position( 0 );
    }


}
