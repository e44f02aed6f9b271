/*
 * Builds a translucent shell of radius 0.95 that is open above the equator. Eight triangle-strip
 * sectors cover elevations 0 to -60 degrees, and a triangle fan closes the bottom. The constructor
 * fills direct native-order float buffers for positions and texture coordinates, then calls
 * createTexture, so it must run with a current GL context. draw binds that texture and makes nine
 * draw calls using the attribute and uniform locations of the program it is given.
 */
package jp.co.norvirel.ReticleVwGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class DomeReticle {
	public final float radius = 0.95f;

	public FloatBuffer centerPositions;
	/**
	 * Holds one strip per 45-degree sector, indexed 0..7, paired by index with sectorTexCoords.
	 */
	public FloatBuffer[] sectorPositions = new FloatBuffer[8];
	public FloatBuffer centerTexCoords;
	public FloatBuffer[] sectorTexCoords = new FloatBuffer[8];
	public int textureId;


	public DomeReticle() {

		// Each sector holds 3 elevation rows (0, -30 and -60 degrees) of 2 vertices with 3 floats
		// each: 3*2*3 = 18 floats.
		float sectorVertices[][] = new float[8][18];

		// eight 45-degree sectors, each a triangle strip from 0 down to -60 degrees elevation
		for (int i=0; i<8; i++)
		{
			double angle = Math.toRadians(i*45);
			int o = 0;
			for (int j=0; j>=-60; j-=30)
			{
				double elevation = Math.toRadians(j);
				// The ring radius shrinks with cos(elevation); at -60 degrees it is 0.95*0.5 =
				// 0.475, at a height of 0.95*sin(-60°) ≈ -0.823.
				float ringRadius = radius * (float)Math.cos(elevation);
				sectorVertices[i][o++] = ringRadius * (float)Math.cos(angle);
				sectorVertices[i][o++] = radius * (float)Math.sin(elevation);
				sectorVertices[i][o++] = ringRadius * (float)Math.sin(angle);

				// Sector 7 starts at 315 degrees; wrapping to 0 reuses sector 0's starting edge,
				// which matches 360 degrees.
				int next = (i==7) ? 0 : i+1;
				double nextAngle = Math.toRadians(next*45);

				// In each row the vertices alternate between the sector's start edge and its end
				// edge. This zigzag order lets GL_TRIANGLE_STRIP form two triangles per band.
				sectorVertices[i][o++] = ringRadius * (float)Math.cos(nextAngle);
				sectorVertices[i][o++] = radius * (float)Math.sin(elevation);
				sectorVertices[i][o++] = ringRadius * (float)Math.sin(nextAngle);
			}
			// GL reads client-side arrays as raw native floats, so the buffer is direct and in
			// native byte order; position(0) rewinds it after put so the pointer starts at the
			// first vertex.
			ByteBuffer bb = ByteBuffer.allocateDirect(sectorVertices[i].length * 4);
			bb.order(ByteOrder.nativeOrder());
			sectorPositions[i] = bb.asFloatBuffer();
			sectorPositions[i].put(sectorVertices[i]);
			sectorPositions[i].position(0);
		}

		// fan closing the bottom of the dome
		float centerVertices[] = new float[30];
		int index = 0;

		// The fan apex sits at the bottom pole (0, -0.95, 0), below the -60 degree ring at y ≈
		// -0.823, so the cap is a shallow cone.
		centerVertices[index++] = 0.0f;
		centerVertices[index++] = -radius;
		centerVertices[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			double elevation = Math.toRadians(-60.0);
			float ringRadius = radius * (float)Math.cos(elevation);
			double angle = Math.toRadians(i*45);
			centerVertices[index++] = ringRadius * (float)Math.cos(angle);
			centerVertices[index++] = radius * (float)Math.sin(elevation);
			centerVertices[index++] = ringRadius * (float)Math.sin(angle);
		}
		// Repeating ring vertex 0 (floats 3..5) closes the fan: 1 apex + 8 ring + 1 repeat = 10
		// vertices = 30 floats.
		centerVertices[index++] = centerVertices[3];
		centerVertices[index++] = centerVertices[4];
		centerVertices[index++] = centerVertices[5];

		ByteBuffer bb2 = ByteBuffer.allocateDirect(centerVertices.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		centerPositions = bb2.asFloatBuffer();
		centerPositions.put(centerVertices);
		centerPositions.position(0);




		// Each strip row gets u 0 on the start edge and u 1 on the end edge; v is 1 only on the
		// middle row. That gives 6 pairs = 12 floats, one per strip vertex.
		float sectorTextureCoords[][] = new float[8][12];
		for (int i=0; i<8; i++)
		{
			index = 0;
			for (int j=0; j<3; j++)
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


		float centerTextureCoords[] = new float[20];
		index = 0;

		centerTextureCoords[index++] = 0.0f;
		centerTextureCoords[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			// The apex is (0,0); the ring vertices alternate u between 0 and 1 at v 1, and the
			// closing pair repeats the first ring pair, giving 10 pairs.
			centerTextureCoords[index++] = ((i&1)==0) ? 0.0f : 1.0f;
			centerTextureCoords[index++] = 1.0f;
		}
		centerTextureCoords[index++] = centerTextureCoords[2];
		centerTextureCoords[index++] = centerTextureCoords[3];

		ByteBuffer tb2 = ByteBuffer.allocateDirect(centerVertices.length * 4);
		tb2.order(ByteOrder.nativeOrder());
		centerTexCoords = tb2.asFloatBuffer();
		centerTexCoords.put(centerTextureCoords);
		centerTexCoords.position(0);

		createTexture();
	}


	/**
	 * Uploads a 64x64 bitmap filled with ARGB (102,0,0,0): black at alpha 102/255 ≈ 40%, so every
	 * texture coordinate samples the same colour.
	 */
	public final void createTexture() {
		final int[] textureIds = new int[1];
		glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];

		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(102, 0, 0, 0);

		glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
		glBindTexture(GL_TEXTURE_2D, textureIds[0]);

		// GL's default min filter uses mipmaps, which this single-level texture lacks; setting
		// LINEAR keeps the texture complete.
		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		// texImage2D has already copied the pixels into GL, so the bitmap can be freed here.
		bitmap.recycle();
	}


	/**
	 * Points the program's texCoord and position attributes at each piece's client buffers before
	 * its draw: 8 strips of 18/3 = 6 vertices, then the fan of 30/3 = 10 vertices, all sampling
	 * unit 0.
	 */
	public void draw(ShaderManager.ProgramHandles program) {
		glBindTexture(GL_TEXTURE_2D, textureId);
		glActiveTexture(GL_TEXTURE0);
		glUniform1i(program.texLocation, 0);

		for (int i=0; i<8; i++)
		{
			glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, sectorTexCoords[i]);
			glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, sectorPositions[i]);
			glDrawArrays(GL_TRIANGLE_STRIP, 0, 18 / 3);
		}

		glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, centerTexCoords);
		glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, centerPositions);
		glDrawArrays(GL_TRIANGLE_FAN, 0, 30/3);
	}


}
