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
	public FloatBuffer[] sectorPositions = new FloatBuffer[8];
	public FloatBuffer centerTexCoords;
	public FloatBuffer[] sectorTexCoords = new FloatBuffer[8];
	public int textureId;


	public DomeReticle() {

		float viVertices_10x18[][] = new float[8][18];

		// eight 45-degree sectors, each a triangle strip from 0 down to -60 degrees elevation
		for (int i=0; i<8; i++)
		{
			double angle = Math.toRadians(i*45);
			int o = 0;
			for (int j=0; j>=-60; j-=30)
			{
				double elevation = Math.toRadians(j);
				float radius2 = radius * (float)Math.cos(elevation);
				viVertices_10x18[i][o++] = radius2 * (float)Math.cos(angle);
				viVertices_10x18[i][o++] = radius * (float)Math.sin(elevation);
				viVertices_10x18[i][o++] = radius2 * (float)Math.sin(angle);

				int index = (i==7) ? 0 : i+1;
				double angle2 = Math.toRadians(index*45);

				viVertices_10x18[i][o++] = radius2 * (float)Math.cos(angle2);
				viVertices_10x18[i][o++] = radius * (float)Math.sin(elevation);
				viVertices_10x18[i][o++] = radius2 * (float)Math.sin(angle2);
			}
			ByteBuffer bb = ByteBuffer.allocateDirect(viVertices_10x18[i].length * 4);
			bb.order(ByteOrder.nativeOrder());
			sectorPositions[i] = bb.asFloatBuffer();
			sectorPositions[i].put(viVertices_10x18[i]);
			sectorPositions[i].position(0);
		}

		// fan closing the bottom of the dome
		float viVertices_1x30[] = new float[30];
		int index = 0;

		viVertices_1x30[index++] = 0.0f;
		viVertices_1x30[index++] = -radius;
		viVertices_1x30[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			double elevation = Math.toRadians(-60.0);
			float radius2 = radius * (float)Math.cos(elevation);
			double angle = Math.toRadians(i*45);
			viVertices_1x30[index++] = radius2 * (float)Math.cos(angle);
			viVertices_1x30[index++] = radius * (float)Math.sin(elevation);
			viVertices_1x30[index++] = radius2 * (float)Math.sin(angle);
		}
		viVertices_1x30[index++] = viVertices_1x30[3];
		viVertices_1x30[index++] = viVertices_1x30[4];
		viVertices_1x30[index++] = viVertices_1x30[5];

		ByteBuffer bb2 = ByteBuffer.allocateDirect(viVertices_1x30.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		centerPositions = bb2.asFloatBuffer();
		centerPositions.put(viVertices_1x30);
		centerPositions.position(0);




		float textureCoords_10x12[][] = new float[8][12];
		for (int i=0; i<8; i++)
		{
			index = 0;
			for (int j=0; j<3; j++)
			{
				float value = (j==1) ? 1 : 0;
				textureCoords_10x12[i][index++] = 0.0f;
				textureCoords_10x12[i][index++] = value;

				textureCoords_10x12[i][index++] = 1.0f;
				textureCoords_10x12[i][index++] = value;
			}
			ByteBuffer tb = ByteBuffer.allocateDirect(textureCoords_10x12[i].length * 4);
			tb.order(ByteOrder.nativeOrder());
			sectorTexCoords[i] = tb.asFloatBuffer();
			sectorTexCoords[i].put(textureCoords_10x12[i]);
			sectorTexCoords[i].position(0);
		}


		float textureCoords_1x20[] = new float[20];
		index = 0;

		textureCoords_1x20[index++] = 0.0f;
		textureCoords_1x20[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			textureCoords_1x20[index++] = ((i&1)==0) ? 0.0f : 1.0f;
			textureCoords_1x20[index++] = 1.0f;
		}
		textureCoords_1x20[index++] = textureCoords_1x20[2];
		textureCoords_1x20[index++] = textureCoords_1x20[3];

		ByteBuffer tb2 = ByteBuffer.allocateDirect(viVertices_1x30.length * 4);
		tb2.order(ByteOrder.nativeOrder());
		centerTexCoords = tb2.asFloatBuffer();
		centerTexCoords.put(textureCoords_1x20);
		centerTexCoords.position(0);

		createTexture();
	}


	public final void createTexture() {
		final int[] textureIds = new int[1];
		glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];

		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(102, 0, 0, 0);

		glPixelStorei(GL_UNPACK_ALIGNMENT, 1);
		glBindTexture(GL_TEXTURE_2D, textureIds[0]);

		glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
		GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}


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
