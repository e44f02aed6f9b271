/*
 * Draws two scope-view overlays. The first is a pair of wireframe circles near the poles, at
 * elevations ±86 degrees on a radius-10 sphere. The second is a pair of point-sprite labels at
 * elevations ±80 degrees. The inner classes read the enclosing textureIds, whose slot 0 starts at
 * -1; drawMarkers builds the label textures on its first call and then picks index 0 or 1 from the
 * night flag. Construction makes no GL calls, so only the draw and load methods need a context.
 */
package jp.co.norvirel.ReticleVwGL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;

public class ScopeOverlay {

	public RingMesh[] rings = new RingMesh[2];
	public MarkerSprite[] markers = new MarkerSprite[2];
	public int[] textureIds = new int[2];



	public ScopeOverlay() {
		rings[0] = new RingMesh(86);
		rings[1] = new RingMesh(-86);

		markers[0] = new MarkerSprite(80.0f, 0.0f);
		markers[1] = new MarkerSprite(-80.0f, 0.0f);

		// marks the label textures as not yet created
		textureIds[0] = -1;
	}


	public class MarkerSprite {
		public final float size = 1.2f;
		public FloatBuffer vertex;

		/**
		 * Converts elevation and azimuth to a unit direction scaled by 1.2, with x negated. For
		 * elevation 80 and azimuth 0: x = cos80 ≈ 0.174, y ≈ 0.985, z = 0, stored as (-0.208,
		 * 1.182, 0).
		 */
		public MarkerSprite(float elevation, float azimuth) {
			double elevationRad = Math.toRadians(elevation);
			double azimuthRad = Math.toRadians(azimuth);
			float x = (float)(Math.cos(elevationRad) * Math.cos(azimuthRad));
			float z = (float)(Math.cos(elevationRad) * Math.sin(azimuthRad));
			float y = (float)Math.sin(elevationRad);

			ByteBuffer bb = ByteBuffer.allocateDirect(3 * 4);
			bb.order(ByteOrder.nativeOrder());
			vertex = bb.asFloatBuffer();
			vertex.put(-x * size);
			vertex.put(y * size);
			vertex.put(z * size);
			vertex.position(0);
		}


		/**
		 * index selects a label texture in the outer textureIds. The point size is zoom*100
		 * pixels, so zoom 1.5 gives 150.
		 */
		public void draw(ShaderManager.ProgramHandles program, int index, float zoom) {
			glActiveTexture(GL_TEXTURE0);
			glBindTexture(GL_TEXTURE_2D, textureIds[index]);
			glUniform1i(program.texLocation, 0);
			glUniform1f(program.pointSizeLocation, zoom * 100.0f);

			glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, vertex);
			glDrawArrays(GL_POINTS, 0, 1);
		}
	}


	public class RingMesh {
		public final float radius = 10.0f;
		public final int vertexCount = 48;
		public FloatBuffer vertices;

		/**
		 * The azimuth steps by i*7.5 degrees, so the 48 vertices cover 0 to 352.5 and GL_LINE_LOOP
		 * draws the closing segment back to the first. At elevation 86 the ring radius is 10*cos86
		 * ≈ 0.698, at a height of ≈ 9.976.
		 */
		public RingMesh(int elevation) {
			float[] viVertices = new float[vertexCount*3];
			int vIndex = 0;
			for (int i=0; i<vertexCount; i++) {
				double elevationRad = Math.toRadians(elevation);
				float ringRadius = radius * (float)Math.cos(elevationRad);
				double azimuth = Math.toRadians(i / 2.0f * 15.0f);
				viVertices[vIndex++] = ringRadius * (float)Math.cos(azimuth);
				viVertices[vIndex++] = radius * (float)Math.sin(elevationRad);
				viVertices[vIndex++] = ringRadius * (float)Math.sin(azimuth);
			}

			ByteBuffer vbb = ByteBuffer.allocateDirect(vertexCount * 3 * 4);
			vbb.order(ByteOrder.nativeOrder());
			vertices = vbb.asFloatBuffer();
			vertices.put(viVertices);
			vertices.position(0);
		}


		public void draw(ShaderManager.ProgramHandles program) {
			glVertexAttribPointer(program.positionLocation, 3, GL_FLOAT, false, 0, vertices);
			glLineWidth(1.0f);
			glDrawArrays(GL_LINE_LOOP, 0, vertexCount);
		}
	}


	/**
	 * Textures load on the first call, using that call's language, because only the -1 in slot 0
	 * triggers loading. Later calls with another language keep the labels already built.
	 */
	public void drawMarkers(ShaderManager.ProgramHandles program, boolean night, int language, float zoom) {
		if (textureIds[0] < 0)
			loadTextures(language);

		// Both markers use the same texture, index 1 at night and 0 otherwise.
		for (MarkerSprite marker : markers)
			marker.draw(program, night ? 1 : 0, zoom);
	}


	public void drawRings(ShaderManager.ProgramHandles program) {
		for (RingMesh ring : rings)
			ring.draw(program);
	}


	/**
	 * Builds two 128x128 label bitmaps, green for index 0 and red for index 1, with text at size
	 * 24 on baseline y 64, and uploads each into a new texture. Language 0 selects the non-English
	 * label; any other value selects the English one.
	 */
	public void loadTextures(int language) {
		int[] newIds = new int[2];
		glGenTextures(2, newIds, 0);

		for (int i=0; i<2; i++)
		{
			textureIds[i] = newIds[i];
			Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setTextSize(24);
			paint.setAntiAlias(true);
			if (i==0)
				paint.setColor(Color.rgb(70, 230, 70));
			else
				paint.setColor(Color.rgb(200, 70, 70));
			String str;
			if (language == 0)
				str = "極望視野";
			else
				str = "Scope View";
			canvas.drawText(str, 0, 64.0f, paint);

			glBindTexture(GL_TEXTURE_2D, textureIds[i]);
			glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);

			GLUtils.texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
			// The pixels are already copied into GL, so each bitmap is freed inside the loop.
			bitmap.recycle();
		}
	}
}
