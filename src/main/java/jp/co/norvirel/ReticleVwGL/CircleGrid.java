/*
 * Builds and draws a wire sphere of radius 10 from GL line primitives: meridians every 15 degrees
 * and parallels every 10 degrees between 80 north and 80 south. The constructor fills rings with
 * one GridRing per line, and each ring keeps its vertices in a direct, native-order float buffer.
 * draw passes the same shader handles to every ring, and each ring points the position attribute
 * at its own buffer before drawing.
 */
package jp.co.norvirel.ReticleVwGL;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CircleGrid
{
    public ArrayList<GridRing> rings = new ArrayList<GridRing>();
    
    /**
     * A single line of the sphere. The longitude flag picks a meridian or a parallel; degree is a
     * 15-degree step index for a meridian but a latitude in degrees for a parallel.
     */
    public class GridRing
    {
        public FloatBuffer vertices;
        public final float radius = 10.0f;
        public final int vertexCount;

        public GridRing( boolean longitude, int degree )
        {
            // A meridian takes latitudes from 80 down to -80 in steps of 5, which is 33 points. A
            // parallel takes 48 steps of 7.5 degrees, which covers 360 degrees.
            vertexCount = longitude ? 33 : 48;
            float points[];

            if( longitude )
            {
                points = new float[vertexCount * 3];
                int index = 0;
                // The meridian stops 10 degrees short of each pole, so it stays open. y is the
                // height from latitude, and x and z spread the ring radius r around azimuth
                // 15*degree; for example, degree 6 gives 90 degrees and puts the whole arc in the
                // y-z plane.
                for( int i = 80; i >= -80; i = i - 5 )
                {
                    float r = radius * (float)Math.cos( Math.toRadians(i) );
                    points[index++] = r * (float)Math.cos( Math.toRadians(15d*degree) );
                    points[index++] = radius * (float)Math.sin( Math.toRadians(i) );
                    points[index++] = r * (float)Math.sin( Math.toRadians(15d*degree) );
                }

                // Each vertex is 3 floats of 4 bytes, and the buffer is rewound so the GL pointer
                // reads from the first vertex.
                ByteBuffer byteBuf = ByteBuffer.allocateDirect( 3 * vertexCount * 4 );
                byteBuf.order( ByteOrder.nativeOrder() );
                vertices = byteBuf.asFloatBuffer();
                vertices.put( points );
                vertices.position( 0 );
            }
            else
            {
                points = new float[vertexCount * 3];
                int index = 0;
                // i/2f times 15 gives 7.5-degree steps, so the last point sits at 352.5 degrees
                // and the loop closes back to 0.
                for( int i = 0; i < vertexCount; i++ )
                {
                    float r = radius * (float)Math.cos( Math.toRadians(degree) );
                    points[index++] = r * (float)Math.cos( Math.toRadians(15f*(i/2f)) );
                    points[index++] = radius * (float)Math.sin( Math.toRadians(degree) );
                    points[index++] = r * (float)Math.sin( Math.toRadians(15f*(i/2f)) );
                }

                ByteBuffer byteBuf = ByteBuffer.allocateDirect( 3 * vertexCount * 4 );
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
            // The vertex count is the only record of the ring kind, so the two counts in the
            // constructor must stay different or meridians would be drawn as closed loops.
            if( vertexCount == 33 )
                GLES20.glDrawArrays( GLES20.GL_LINE_STRIP, 0, vertexCount );
            else
                GLES20.glDrawArrays( GLES20.GL_LINE_LOOP, 0, vertexCount );
        }
    }
    
    public CircleGrid()
    {
        // Adds 24 meridians at 0, 15, ..., 345 degrees, then 17 parallels at 80, 70, ..., -80.
        for( int i = 0; i < 24; i++ )
            rings.add( new GridRing( true, i ) );
        for( int i = 80; i >= -80; i = i - 10 )
            rings.add( new GridRing( false, i ) );
    }
    
    public void draw( ShaderManager.ProgramHandles p )
    {
        for( GridRing r : rings )
            r.draw( p );
    }   
}
