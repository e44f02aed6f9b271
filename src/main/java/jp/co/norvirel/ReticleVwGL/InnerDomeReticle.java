/*
 * Builds a closed sphere of radius 0.5 from a top fan, eight triangle-strip sectors spanning
 * elevations 60 to -60 degrees, and a bottom fan. Positions and texture coordinates go into direct
 * native-order float buffers. Unlike the outer dome, the constructor makes no GL calls, so
 * createTexture must be called with a current GL context before draw; until then textureId stays
 * 0. draw makes ten draw calls in order: top fan, sectors, bottom fan.
 */
package jp.co.norvirel.ReticleVwGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class InnerDomeReticle {
	public final float radius = 0.5f;
	public FloatBuffer topPositions;
	/**
	 * Holds eight sector strips indexed by 45-degree step. Their first and last rows lie on the
	 * same ±60 degree rings that the two fans use.
	 */
	public FloatBuffer[] sectorPositions = new FloatBuffer[8];
	public FloatBuffer bottomPositions;

	public FloatBuffer topTexCoords;
	public FloatBuffer[] sectorTexCoords = new FloatBuffer[8];
	public FloatBuffer bottomTexCoords;

	public int textureId;



	public InnerDomeReticle() {

		// fan closing the top of the sphere
		float topVertices[] = new float[30];
		// The top ring sits at +60 degrees, with a ring radius of 0.5*cos60 = 0.25 and a height of
		// 0.5*sin60 ≈ 0.433, below the apex at y 0.5.
		double elevation = Math.toRadians(60.0);
		int index = 0;

		topVertices[index++] = 0.0f;
		topVertices[index++] = radius;
		topVertices[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			float ringRadius = radius * (float)Math.cos(elevation);
			double angle = Math.toRadians(i*45);
			topVertices[index++] = ringRadius * (float)Math.cos(angle);
			topVertices[index++] = radius * (float)Math.sin(elevation);
			topVertices[index++] = ringRadius * (float)Math.sin(angle);
		}
		// The closing vertex repeats ring vertex 0 (floats 3..5), so the fan has 1 + 8 + 1 = 10
		// vertices = 30 floats.
		topVertices[index++] = topVertices[3];
		topVertices[index++] = topVertices[4];
		topVertices[index++] = topVertices[5];

		ByteBuffer bb0 = ByteBuffer.allocateDirect(topVertices.length * 4);
		bb0.order(ByteOrder.nativeOrder());
		topPositions = bb0.asFloatBuffer();
		topPositions.put(topVertices);
		topPositions.position(0);



		// eight 45-degree sectors, each a triangle strip from 60 down to -60 degrees elevation
		float sectorVertices[][] = new float[8][30];

		// Each sector has 5 rows (60, 30, 0, -30 and -60 degrees) of 2 vertices: 5*2*3 = 30
		// floats, drawn as 30/3 = 10 strip vertices.
		for (int i=0; i<8; i++)
		{
			double angle = Math.toRadians(i*45);
			int o = 0;
			for (int j=60; j>=-60; j-=30)
			{
				// This reuses the outer elevation variable; the bottom fan loop sets it again
				// before use, so its value after this loop does not matter.
				elevation = Math.toRadians(j);
				float ringRadius = radius * (float)Math.cos(elevation);
				sectorVertices[i][o++] = ringRadius * (float)Math.cos(angle);
				sectorVertices[i][o++] = radius * (float)Math.sin(elevation);
				sectorVertices[i][o++] = ringRadius * (float)Math.sin(angle);

				// For sector 7 the wrap lands on angle 0, so its end edge uses the same vertices
				// as sector 0's start edge and the sphere closes around.
				int next = (i==7) ? 0 : i+1;
				double nextAngle = Math.toRadians(next*45);

				sectorVertices[i][o++] = ringRadius * (float)Math.cos(nextAngle);
				// The row alternates between the start edge and the end edge, which is the zigzag
				// order GL_TRIANGLE_STRIP needs.
				sectorVertices[i][o++] = radius * (float)Math.sin(elevation);
				sectorVertices[i][o++] = ringRadius * (float)Math.sin(nextAngle);
			}
			ByteBuffer bb = ByteBuffer.allocateDirect(sectorVertices[i].length * 4);
			bb.order(ByteOrder.nativeOrder());
			sectorPositions[i] = bb.asFloatBuffer();
			sectorPositions[i].put(sectorVertices[i]);
			sectorPositions[i].position(0);
		}



		// fan closing the bottom of the sphere
		float bottomVertices[] = new float[30];
		index = 0;

		// The bottom apex is (0, -0.5, 0); the ring at -60 degrees has radius 0.25 and height ≈
		// -0.433, mirroring the top fan.
		bottomVertices[index++] = 0.0f;
		bottomVertices[index++] = -radius;
		bottomVertices[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			elevation = Math.toRadians(-60.0);
			float ringRadius = radius * (float)Math.cos(elevation);
			double angle = Math.toRadians(i*45);
			bottomVertices[index++] = ringRadius * (float)Math.cos(angle);
			bottomVertices[index++] = radius * (float)Math.sin(elevation);
			bottomVertices[index++] = ringRadius * (float)Math.sin(angle);
		}
		bottomVertices[index++] = bottomVertices[3];
		bottomVertices[index++] = bottomVertices[4];
		bottomVertices[index++] = bottomVertices[5];

		ByteBuffer bb2 = ByteBuffer.allocateDirect(bottomVertices.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		bottomPositions = bb2.asFloatBuffer();
		bottomPositions.put(bottomVertices);
		bottomPositions.position(0);





		// The apex is (0,0); the ring u alternates between 0 and 1 at v 1, and the last pair
		// repeats the first ring pair: 10 pairs = 20 floats.
		float topTextureCoords[] = new float[20];
		index = 0;

		topTextureCoords[index++] = 0.0f;
		topTextureCoords[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			topTextureCoords[index++] = ((i&1)==0) ? 0.0f : 1.0f;
			topTextureCoords[index++] = 1.0f;
		}
		topTextureCoords[index++] = topTextureCoords[2];
		topTextureCoords[index++] = topTextureCoords[3];

		ByteBuffer tb3 = ByteBuffer.allocateDirect(topVertices.length * 4);
		tb3.order(ByteOrder.nativeOrder());
		topTexCoords = tb3.asFloatBuffer();
		topTexCoords.put(topTextureCoords);
		topTexCoords.position(0);





		// Each strip row gets u 0 on the start edge and u 1 on the end edge; v is 1 only on the
		// second row (30 degrees) and 0 elsewhere. That gives 5 rows * 2 vertices * 2 = 20 floats.
		float sectorTextureCoords[][] = new float[8][20];
		for (int i=0; i<8; i++)
		{
			index = 0;
			for (int j=0; j<5; j++)
			{
				float value = (j==1) ? 1 : 0;
				sectorTextureCoords[i][index++] = 0.0f;
				sectorTextureCoords[i][index++] = value;

				sectorTextureCoords[i][index++] = 1.0f;
				sectorTextureCoords[i][index++] = value;
			}
			ByteBuffer tb = ByteBuffer.allocateDirect(sectorTextureCoords[i].length * 4);
			tb.order(ByteOrder.nativeOrder());
			sectorTexCoords[i] = tb.asFloatBuffer();
			sectorTexCoords[i].put(sectorTextureCoords[i]);
			sectorTexCoords[i].position(0);
		}



		float bottomTextureCoords[] = new float[20];
		index = 0;
			bottomTextureCoords[index++] = 0.0f;
			bottomTextureCoords[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			bottomTextureCoords[index++] = ((i&1)==0) ? 0.0f : 1.0f;
			bottomTextureCoords[index++] = 1.0f;
		}
		bottomTextureCoords[index++] = bottomTextureCoords[2];
		bottomTextureCoords[index++] = bottomTextureCoords[3];

		ByteBuffer tb2 = ByteBuffer.allocateDirect(bottomVertices.length * 4);
		tb2.order(ByteOrder.nativeOrder());
		bottomTexCoords = tb2.asFloatBuffer();
		bottomTexCoords.put(bottomTextureCoords);
		bottomTexCoords.position(0);
	}



	/**
	 * Creates a texture from a 64x64 bitmap filled with ARGB (220,200,0,0), a red at alpha 220/255
	 * ≈ 86%. Each call generates a new texture name and overwrites textureId.
	 */
	public void createTexture() {
		final int[] textureIds = new int[1];
		glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];

		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(220, 200, 0, 0);

		glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
		glBindTexture(GL_TEXTURE_2D, textureIds[0]);

		// The LINEAR min filter replaces GL's default mipmapped filter, so this single-level
		// texture is complete.
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		// The pixels are now in GL, so the bitmap is freed.
		bitmap.recycle();
	}


	/**
	 * Each piece has its own buffers, so both attribute pointers are reset before each of the ten
	 * draws. The unit 0 sampler uniform is set once and serves all of them.
	 */
	public void draw(ShaderManager.ProgramHandles program) {

		glBindTexture(GL_TEXTURE_2D, textureId);
		glActiveTexture(GL_TEXTURE0);
		glUniform1i(program.texLocation, 0);


		glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, topTexCoords);
		glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, topPositions);
		glDrawArrays(GL_TRIANGLE_FAN, 0, 30/3);


		for (int i=0; i<8; i++)
		{
			glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, sectorTexCoords[i]);
			glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, sectorPositions[i]);
			glDrawArrays(GL_TRIANGLE_STRIP, 0, 30/3);
		}


		glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, bottomTexCoords);
		glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, bottomPositions);
		glDrawArrays(GL_TRIANGLE_FAN, 0, 30/3);
	}


}
