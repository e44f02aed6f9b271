/*
 * Compiles and links four GLSL ES programs: flat colour, point sprite, textured, and screen-space
 * textured quad. Their uniform and attribute locations go into ProgramHandles objects that the
 * drawing classes read. initPrograms must run with a current GL context before any handle is used,
 * and it leaves the colour program current. createProgram decides which locations to query from
 * its kind argument, 0 to 3, in the order initPrograms passes them.
 */
package jp.co.norvirel.ReticleVwGL;

import android.opengl.GLES20;

import static android.opengl.GLES20.*;

public class ShaderManager {

	/**
	 * Locations default to -1, and any field not queried for a program's kind keeps that value. GL
	 * silently ignores glUniform calls made at location -1.
	 */
	public class ProgramHandles {
		public int programId;
		public int mvpLocation = -1;
		public int positionLocation = -1;
		public int colorLocation = -1;
		public int pointSizeLocation = -1;
		public int texLocation = -1;
		public int texCoordLocation = -1;
	}


	public ProgramHandles colorProgram;
	public ProgramHandles pointProgram;
	public ProgramHandles texProgram;
	public ProgramHandles quadProgram;


	public final int compileShader(final int shaderType, final String shaderSourceCode) {
		int shaderHandle = glCreateShader(shaderType);
		glShaderSource(shaderHandle, shaderSourceCode);
		glCompileShader(shaderHandle);
		return shaderHandle;
	}




	public void initPrograms() {
		colorProgram = new ProgramHandles();

		final String colorVertexShader =
			"uniform mat4 u_MVPMatrix;\n" +
			"attribute vec4 a_Position;\n" +
			"void main(){\n" +
			"    gl_Position = u_MVPMatrix * a_Position;\n" +
			"}\n";

		final String colorFragmentShader =
			"precision mediump float;\n" +
			"uniform vec4 u_Color;\n" +
			"void main(){\n" +
			"    gl_FragColor = u_Color;\n" +
			"}\n";

		createProgram(colorProgram, 0, colorVertexShader, colorFragmentShader);




		pointProgram = new ProgramHandles();

		// gl_PointSize comes from u_PointSize, and the fragment shader samples by gl_PointCoord,
		// so each GL_POINTS vertex spreads the whole texture across its sprite square.
		final String pointVertexShader =
			"uniform mat4 u_MVPMatrix;\n" +
			"attribute vec4 a_Position;\n" +
			"varying float v_NdotL;\n" +
			"uniform float u_PointSize;\n" +
			"attribute vec2 a_TexCoord;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main(){\n" +
			"    gl_Position = u_MVPMatrix * a_Position;\n" +
			"    gl_PointSize = u_PointSize;\n" +
			"}\n";

		final String pointFragmentShader =
			"precision mediump float;\n" +
			"uniform sampler2D u_Tex;\n" +
			"void main(){\n" +
			"    gl_FragColor = texture2D(u_Tex, gl_PointCoord);\n" +
			"}\n";

		createProgram(pointProgram, 1, pointVertexShader, pointFragmentShader);




		texProgram = new ProgramHandles();

		final String texVertexShader =
			"uniform mat4 u_MVPMatrix;\n" +
			"attribute vec4 a_Position;\n" +
			"attribute vec2 a_TexCoord;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main(){\n" +
			"    gl_Position = u_MVPMatrix * a_Position;\n" +
			"    v_TexCoord = a_TexCoord;\n" +
			"}\n";

		final String texFragmentShader =
			"precision mediump float;\n" +
			"uniform sampler2D u_Tex;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main(){\n" +
			"    gl_FragColor = texture2D(u_Tex, v_TexCoord);\n" +
			"}\n";

		createProgram(texProgram, 2, texVertexShader, texFragmentShader);




		quadProgram = new ProgramHandles();

		// The position passes through unchanged, so quad positions must already be clip-space
		// coordinates; the program has no MVP uniform.
		final String quadVertexShader =
			"attribute vec4 a_Position;\n" +
			"attribute vec2 a_TexCoord;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main(){\n" +
			"    gl_Position = a_Position;\n" +
			"    v_TexCoord = a_TexCoord;\n" +
			"}\n";

		final String quadFragmentShader =
			"precision mediump float;\n" +
			"uniform sampler2D u_Tex;\n" +
			"varying vec2 v_TexCoord;\n" +
			"void main(){\n" +
			"    gl_FragColor = texture2D(u_Tex, v_TexCoord);\n" +
			"}\n";

		createProgram(quadProgram, 3, quadVertexShader, quadFragmentShader);

		// The colour program becomes current; callers that need another program must call
		// glUseProgram themselves.
		glUseProgram(colorProgram.programId);
	}


	/**
	 * kind maps to the programs above: 0 colour, 1 point, 2 textured, 3 quad. For example, kind 1
	 * queries u_MVPMatrix, a_Position, u_Tex, a_TexCoord and u_PointSize, while kind 0 queries
	 * only u_MVPMatrix, a_Position and u_Color.
	 */
	public void createProgram(ProgramHandles program, int kind, final String vertexShader, final String fragmentShader) {

		final int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		final int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		program.programId = glCreateProgram();
		glAttachShader(program.programId, vertexShaderHandle);
		glAttachShader(program.programId, fragmentShaderHandle);
		// GL assigns uniform and attribute locations at link time, so they are queried only after
		// linking.
		glLinkProgram(program.programId);

		// the screen-space quad program (kind 3) has no MVP matrix
		if (kind < 3)
			program.mvpLocation = glGetUniformLocation(program.programId, "u_MVPMatrix");
		program.positionLocation = glGetAttribLocation(program.programId, "a_Position");

		if (kind == 0) {
			program.colorLocation = glGetUniformLocation(program.programId, "u_Color");
		} else {
			program.texLocation = glGetUniformLocation(program.programId, "u_Tex");
			program.texCoordLocation = glGetAttribLocation(program.programId, "a_TexCoord");

			if (kind == 1) {
				program.pointSizeLocation = glGetUniformLocation(program.programId, "u_PointSize");
			}
		}
	}
}
