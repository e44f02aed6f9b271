/*
 * Builds and draws an OpenGL ES 2.0 compass: a horizon ring of radius 0.8 in the y=0 plane, plus
 * eight direction labels drawn as textured point sprites on the same ring. Geometry goes into
 * direct native-order float buffers at construction. createDirectionTextures must run with a
 * current GL context before drawLabels. Both draw methods set only the position pointer, textures
 * and uniforms from the given ProgramHandles, leaving program selection and attribute enabling to
 * the caller.
 */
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
import java.util.ArrayList;

public class CompassOverlay {
    public ArrayList<DirectionLabel> labels = new ArrayList<DirectionLabel>();
    public final float radius = 0.8f;
    public HorizonCircle ring = new HorizonCircle();
    
    // The horizon circle drawn as a line loop of 24 vertices.
    public class HorizonCircle {
        /**
         * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side
         * arrays; its position is reset to 0 so drawing starts at the first vertex.
         */
        public FloatBuffer vertexBuffer;
        public final int vertexCount = 360 / 15;

        public HorizonCircle()
        {
            int i, idx;
            float[] circle = new float[vertexCount * 3];

            idx = 0;
            // Vertex i sits at i*15 degrees: i=0 at (0.8, 0, 0), i=6 at (0, 0, 0.8).
            for(i = 0; i < vertexCount; i++)
            {
                double angle = (double)(i * 15);
                circle[idx++] = (float)Math.cos(Math.toRadians(angle)) * radius;
                circle[idx++] = 0.0f;
                circle[idx++] = (float)Math.sin(Math.toRadians(angle)) * radius;
            }

            ByteBuffer bb = ByteBuffer.allocateDirect(circle.length * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
            vertexBuffer.put(circle);
            vertexBuffer.position(0);
        }

        public void draw(ShaderManager.ProgramHandles sh)
        {
            GLES20.glVertexAttribPointer(sh.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glLineWidth(1.0f);
            // LINE_LOOP joins the last vertex back to the first, closing the ring.
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
        }
    }

    // A direction label drawn as a textured point sprite.
    public class DirectionLabel {
		public FloatBuffer vertexBuffer;
        public int textureId;
        
        public DirectionLabel(int texId, float[] ver)
        {
            textureId = texId;

            // Room for exactly one xyz vertex; put copies the array, so the caller can reuse it
            // for the next label.
            ByteBuffer bb = ByteBuffer.allocateDirect(3 * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
            vertexBuffer.put(ver);
            vertexBuffer.position(0);
        }

        public void draw(ShaderManager.ProgramHandles sh, float pSize)
        {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(sh.texLocation, 0);
            // The point size uniform is pSize times 100, e.g. 0.5 gives 50.
            GLES20.glUniform1f(sh.pointSizeLocation, pSize * 100.0f);
            GLES20.glVertexAttribPointer(sh.positionLocation, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }
    }
    
    // Render the direction names into textures; language 0 is Japanese, 1 is English.
    public void createDirectionTextures(int language)
    {
        // Index i of each row maps to angle i*45 on the ring, so S is at +x, W at +z, N at -x and
        // E at -z; language must be 0 or 1.
        final String[][] strs = { {"南", "南西", "西", "北西", "北", "北東", "東", "南東"}, 
        						  {"S", "SW", "W", "NW", "N", "NE", "E", "SE"} };

        // Each call generates eight new textures and appends eight labels to the list.
        int[] textureId = new int[strs[language].length];
        GLES20.glGenTextures(strs[language].length, textureId, 0);

        float[] labelPos = new float[3];
        for(int i = 0; i < strs[language].length; i++)
        {
            labelPos[0] = (float)Math.cos(Math.toRadians(i * 45)) * radius;
            labelPos[1] = 0.0f;
            labelPos[2] = (float)Math.sin(Math.toRadians(i * 45)) * radius;
            labels.add(new DirectionLabel(textureId[i], labelPos));

            Bitmap tmpBitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas tmpCanvas = new Canvas(tmpBitmap);
            Paint tmpPaint = new Paint();

            tmpPaint.setTextSize(28);
            tmpPaint.setAntiAlias(true);
            tmpPaint.setColor(Color.rgb(0x78, 0xc8, 0xc8));
            float w = tmpPaint.measureText(strs[language][i]);
            // Text of size 28 is centred horizontally in a 128x128 bitmap with its baseline at
            // y=100.
            tmpCanvas.drawText(strs[language][i], 64 - w / 2, 100, tmpPaint);

            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, tmpBitmap, 0);
            // Recycled once texImage2D has copied the pixels into the texture.
            tmpBitmap.recycle();
        }

    }

    public void drawRing(ShaderManager.ProgramHandles sh)
    {
        ring.draw(sh);
    }

    public void drawLabels(ShaderManager.ProgramHandles sh, float pSize)
    {
        for(DirectionLabel l : labels)
        {
            l.draw(sh, pSize);
        }
    }

}
