package jp.co.norvirel.ReticleVwGL;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CircleGrid
{
    public ArrayList rings = new ArrayList();
    
    public class GridRing
    {
        public FloatBuffer vertices;
        public final float vertexCount = 10.0f;
        public final int vertexCount2;

        public GridRing( boolean longitude, int degree )
        {
            vertexCount2 = longitude ? 33 : 48;
            float points[];

            if( longitude )
            {
                points = new float[33 * 3];
                int index = 0;
                for( int i = 80; i >= -80; i = i - 5 )
                {
                    float r = 10f * (float)Math.cos( Math.toRadians(i) );
                    points[index++] = r * (float)Math.cos( Math.toRadians(15d*degree) );
                    points[index++] = 10f * (float)Math.sin( Math.toRadians(i) );
                    points[index++] = r * (float)Math.sin( Math.toRadians(15d*degree) );
                }

                ByteBuffer byteBuf = ByteBuffer.allocateDirect( 3 * vertexCount2 * 4 );
                byteBuf.order( ByteOrder.nativeOrder() );
                vertices = byteBuf.asFloatBuffer();
                vertices.put( points );
                vertices.position( 0 );
            }
            else
            {
                points = new float[48 * 3];
                int index = 0;
                for( int i = 0; i < 48; i++ )
                {
                    float r = 10f * (float)Math.cos( Math.toRadians(degree) );
                    points[index++] = r * (float)Math.cos( Math.toRadians(15f*((float)i/2f)) );
                    points[index++] = 10f * (float)Math.sin( Math.toRadians(degree) );
                    points[index++] = r * (float)Math.sin( Math.toRadians(15f*((float)i/2f)) );
                }

                ByteBuffer byteBuf = ByteBuffer.allocateDirect( 3 * vertexCount2 * 4 );
                byteBuf.order( ByteOrder.nativeOrder() );
                vertices = byteBuf.asFloatBuffer();
                vertices.put( points );
                vertices.position( 0 );
            }
        }

        public void draw( ShaderManager.ProgramHandles p )
        {
            GLES20.glVertexAttribPointer( p.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertices );
            GLES20.glLineWidth( 1.0f );
            if( vertexCount2 == 33 )
                GLES20.glDrawArrays( GLES20.GL_LINE_STRIP, 0, vertexCount2 );
            else
                GLES20.glDrawArrays( GLES20.GL_LINE_LOOP, 0, vertexCount2 );
        }
    }
    
    public CircleGrid()
    {
        for( int i = 0; i < 24; i++ )
            rings.add( new GridRing( true, i ) );
        for( int i = 80; i >= -80; i = i - 10 )
            rings.add( new GridRing( false, i ) );
    }
    
    public void draw( ShaderManager.ProgramHandles p )
    {
        for( GridRing r : (ArrayList<GridRing>)rings )
            r.draw( p );
    }   
}
