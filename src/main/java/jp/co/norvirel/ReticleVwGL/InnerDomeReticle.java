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
	public FloatBuffer fanPositions;
	public FloatBuffer[] sectorPositions = new FloatBuffer[8];
	public FloatBuffer ringPositions;

	public FloatBuffer fanTexCoords;
	public FloatBuffer[] sectorTexCoords = new FloatBuffer[8];
	public FloatBuffer ringTexCoords;

	public int textureId;



	public InnerDomeReticle() {

		// fan closing the top of the sphere
		float viVertices_1x30[] = new float[30];
		double elevation = Math.toRadians(60.0);
		int index = 0;

		viVertices_1x30[index++] = 0.0f;
		viVertices_1x30[index++] = radius;
		viVertices_1x30[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			float radius2 = radius * (float)Math.cos(elevation);
			double angle = Math.toRadians(i*45);
			viVertices_1x30[index++] = radius2 * (float)Math.cos(angle);
			viVertices_1x30[index++] = radius * (float)Math.sin(elevation);
			viVertices_1x30[index++] = radius2 * (float)Math.sin(angle);
		}
		viVertices_1x30[index++] = viVertices_1x30[3];
		viVertices_1x30[index++] = viVertices_1x30[4];
		viVertices_1x30[index++] = viVertices_1x30[5];

		ByteBuffer bb0 = ByteBuffer.allocateDirect(viVertices_1x30.length * 4);
		bb0.order(ByteOrder.nativeOrder());
		fanPositions = bb0.asFloatBuffer();
		fanPositions.put(viVertices_1x30);
		fanPositions.position(0);



		// eight 45-degree sectors, each a triangle strip from 60 down to -60 degrees elevation
		float viVertices_10x30[][] = new float[8][30];

		for (int i=0; i<8; i++)
		{
			double angle = Math.toRadians(i*45);
			int o = 0;
			for (int j=60; j>=-60; j-=30)
			{
				elevation = Math.toRadians(j);
				float radius2 = radius * (float)Math.cos(elevation);
				viVertices_10x30[i][o++] = radius2 * (float)Math.cos(angle);
				viVertices_10x30[i][o++] = radius * (float)Math.sin(elevation);
				viVertices_10x30[i][o++] = radius2 * (float)Math.sin(angle);

				int index2 = (i==7) ? 0 : i+1;
				double angle2 = Math.toRadians(index2*45);

				viVertices_10x30[i][o++] = radius2 * (float)Math.cos(angle2);
				viVertices_10x30[i][o++] = radius * (float)Math.sin(elevation);
				viVertices_10x30[i][o++] = radius2 * (float)Math.sin(angle2);
			}
			ByteBuffer bb = ByteBuffer.allocateDirect(viVertices_10x30[i].length * 4);
			bb.order(ByteOrder.nativeOrder());
			sectorPositions[i] = bb.asFloatBuffer();
			sectorPositions[i].put(viVertices_10x30[i]);
			sectorPositions[i].position(0);
		}



		// fan closing the bottom of the sphere
		float viVertices_1x30b[] = new float[30];
		index = 0;

		viVertices_1x30b[index++] = 0.0f;
		viVertices_1x30b[index++] = -radius;
		viVertices_1x30b[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			elevation = Math.toRadians(-60.0);
			float radius2 = radius * (float)Math.cos(elevation);
			double angle = Math.toRadians(i*45);
			viVertices_1x30b[index++] = radius2 * (float)Math.cos(angle);
			viVertices_1x30b[index++] = radius * (float)Math.sin(elevation);
			viVertices_1x30b[index++] = radius2 * (float)Math.sin(angle);
		}
		viVertices_1x30b[index++] = viVertices_1x30b[3];
		viVertices_1x30b[index++] = viVertices_1x30b[4];
		viVertices_1x30b[index++] = viVertices_1x30b[5];

		ByteBuffer bb2 = ByteBuffer.allocateDirect(viVertices_1x30b.length * 4);
		bb2.order(ByteOrder.nativeOrder());
		ringPositions = bb2.asFloatBuffer();
		ringPositions.put(viVertices_1x30b);
		ringPositions.position(0);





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

		ByteBuffer tb3 = ByteBuffer.allocateDirect(viVertices_1x30.length * 4);
		tb3.order(ByteOrder.nativeOrder());
		fanTexCoords = tb3.asFloatBuffer();
		fanTexCoords.put(textureCoords_1x20);
		fanTexCoords.position(0);





		float textureCoords_10x20[][] = new float[8][20];
		for (int i=0; i<8; i++)
		{
			index = 0;
			for (int j=0; j<5; j++)
			{
				float value = (j==1) ? 1 : 0;
				textureCoords_10x20[i][index++] = 0.0f;
				textureCoords_10x20[i][index++] = value;

				textureCoords_10x20[i][index++] = 1.0f;
				textureCoords_10x20[i][index++] = value;
			}
			ByteBuffer tb = ByteBuffer.allocateDirect(textureCoords_10x20[i].length * 4);
			tb.order(ByteOrder.nativeOrder());
			sectorTexCoords[i] = tb.asFloatBuffer();
			sectorTexCoords[i].put(textureCoords_10x20[i]);
			sectorTexCoords[i].position(0);
		}



		float textureCoords_1x20b[] = new float[20];
		index = 0;
			textureCoords_1x20b[index++] = 0.0f;
			textureCoords_1x20b[index++] = 0.0f;

		for (int i=0; i<8; i++)
		{
			textureCoords_1x20b[index++] = ((i&1)==0) ? 0.0f : 1.0f;
			textureCoords_1x20b[index++] = 1.0f;
		}
		textureCoords_1x20b[index++] = textureCoords_1x20b[2];
		textureCoords_1x20b[index++] = textureCoords_1x20b[3];

		ByteBuffer tb2 = ByteBuffer.allocateDirect(viVertices_1x30b.length * 4);
		tb2.order(ByteOrder.nativeOrder());
		ringTexCoords = tb2.asFloatBuffer();
		ringTexCoords.put(textureCoords_1x20b);
		ringTexCoords.position(0);
	}



	public void createTexture() {
		final int[] textureIds = new int[1];
		glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];

		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawARGB(220, 200, 0, 0);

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


		glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, fanTexCoords);
		glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, fanPositions);
		glDrawArrays(GL_TRIANGLE_FAN, 0, 30/3);


		for (int i=0; i<8; i++)
		{
			glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, sectorTexCoords[i]);
			glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, sectorPositions[i]);
			glDrawArrays(GL_TRIANGLE_STRIP, 0, 30/3);
		}


		glVertexAttribPointer(program.texCoordLocation, 2, GL_FLOAT, false, 0, ringTexCoords);
		glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, ringPositions);
		glDrawArrays(GL_TRIANGLE_FAN, 0, 30/3);
	}


}
