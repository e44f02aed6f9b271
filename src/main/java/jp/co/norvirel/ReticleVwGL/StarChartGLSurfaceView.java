/*
 * Draws a star chart with OpenGL ES 2.0 and pans it by one-finger drags. computeSky turns a
 * Calendar into a day-based millisecond count and a sidereal angle, builds a rotation from hour
 * angle and latitude, and derives the camera look and up vectors from azimuth and altitude;
 * setViewAngles redoes the vector step with that same rotation. SceneRenderer runs on the GL
 * thread: onSurfaceCreated compiles shaders and builds the drawing objects, onSurfaceChanged sizes
 * the viewport and frustum and creates the reticle, and onDrawFrame reads the shared vectors under
 * the view's monitor and draws the layers in a fixed order. Frames are drawn only when
 * requestRedraw is called.
 */
package jp.co.norvirel.ReticleVwGL;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 天球儀描画ビューを提供するレイアウト。
 * OpenGL Es2.0 での天球描画およびタッチ操作が可能。
 * 星図, 星座線, 天体画像, 赤道座標線, 方位のリング, 方位ラベルを表示。
 */
public class StarChartGLSurfaceView extends GLSurfaceView
	 implements GestureDetector.OnGestureListener {

	// GLES20.
	public ShaderManager shaders = new ShaderManager();

	// Matrix.
	public float aspectRatio = 1.0f;
	public float tiltOffset = 0.0f;		// 傾け角度
	public final float baseDistance = 2.0f;
	public float fieldOfView = 90.0f;
	/**
	 * Divides the frustum bounds in updateFrustum (larger value narrows the view) and picks the
	 * star level in onDrawFrame.
	 */
	public float frustumScale = 1.0f;
	public float[] modelMatrix = new float[16];
	public float[] viewMatrix = new float[16];
	public float[] projectionMatrix = new float[16];
	public float[] mvpMatrix = new float[16];				// Model-View-Projection Matrix.
	public float[] normalMatrix = new float[16];
	/**
	 * Rebuilt every frame from altitude and azimuth; multiplied with the projection into
	 * tiltedMatrix, which the dome, compass and night filter use.
	 */
	public float[] tiltMatrix = new float[16];
	public float[] tiltedMatrix = new float[16];
	public float[] skyMatrix = new float[16];				// 天球専用
	public float[] skyProjMatrix = new float[16];

	// OpenGl Drawing objects.
	public StarField starField = new StarField();
	/**
	 * Stays null until onSurfaceCreated, and onDrawFrame dereferences it, so no frame may be drawn
	 * before the surface is created.
	 */
	public LabelRenderer starLabels = null;
	public MilkyWayLayer constellationLines = null;
	public GroundLayer constellationNames = new GroundLayer();
	public CircleGrid equatorialGrid = new CircleGrid();
	public ScopeOverlay scopeOverlay = new ScopeOverlay();
	/**
	 * Recreated by each onSurfaceChanged with the new viewport size, since its draw call depends
	 * on that size.
	 */
	public SunReticle reticle = null;
	public MaskOverlay maskOverlay = new MaskOverlay();

	public boolean ready = false;

	// 表示スケール / 変動スケール
	public float pixelScale = 1.0f;
	/**
	 * Capped at 1.2 in onSurfaceCreated unless fixedZoom is set.
	 */
	public float starScale = 1.0f;

	// 方位のリング/ラベル
	public CompassOverlay compass = new CompassOverlay();
	public DomeReticle dome = null;

	// 夜モードの赤いフィルタ
	public InnerDomeReticle nightFilter = new InnerDomeReticle();

	public int lineWidth = 2;

	// 天体作図、注釈描画
	public ReticleScene annotationLayer = new ReticleScene();

	// タッチ操作のロック
	public boolean inputLocked = false;

	// 表示切替
	public boolean showGrid = true;
	public boolean showStars = true;

	// 夜モード
	public boolean nightMode = false;

	// camera.
	public float azimuth = 0.0f;
	public float altitude = 0.0f;

	// Zoom.
	public boolean fixedZoom;
	public float fovTarget = fieldOfView;

	// View size.
	public int viewWidth = 480;
	public int surfaceHeight = 320;
	/**
	 * Viewport dimensions after the enlargement and offset in onSurfaceChanged; the aspect ratio
	 * comes from these, not from the raw surface size.
	 */
	public int viewportWidth = 480;
	public int viewportHeight = 320;

	// Sky time.
	public Calendar currentTime;
	/**
	 * Milliseconds counted from day zero of calendarToMillis's day count, in UT, not from the Unix
	 * epoch.
	 */
	public long epochMillis;
	/**
	 * Local sidereal angle in radians, normally in 0 to 2π.
	 */
	public double siderealAngle;

	// Location.
	public double timeZone = 9.0;
	public double latitude = 35.7;
	public double longitude = 139.7;

	// vector and matrix support
	public ReticleModel vectorMath = new ReticleModel();
	public ReticleModel.Vector3 lookDirection = vectorMath.createVector(-1.0f, 0.0f, 0.0f);
	public ReticleModel.Vector3 upVector;
	/**
	 * Null until computeSky first runs; setViewAngles transforms through it, so computeSky must
	 * run first.
	 */
	public ReticleModel.Matrix3 viewMatrix3;
	public ReticleModel.Rotation viewRotation;
	public ReticleModel.Rotation precessionRotation;

	// UI 言語
	public int languageMode = 0;

	// Touch screen.
	public float touchX = 0.0f;
	public float touchY = 0.0f;
	public float flingX = 0.0f;
	public float flingY = 0.0f;
	public long lastFrameTime = 0;

	public boolean dirty = false;

	public float viewOffset = 0.0f;
	/**
	 * Degrees, recomputed each frame from the reticle's hour-angle offset.
	 */
	public float siderealOffset = 0.0f;
	public boolean northSky = true;
	/**
	 * Starts at -1 so the first frame always applies the north or south view angles.
	 */
	public int orientation = -1;

	public float zoomLevel = 1.0f;
	/**
	 * Pan offset from drags, clamped to ±0.3 on each axis and reset on every surface change.
	 */
	public PointF panOffset = new PointF();

	public float density = 1.0f;

	// loading state.
	public int loadingStage = 0;

	// Constructor.
	public StarChartGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 初期処理.
		initView(context);
	}

	/**
	 * Binds the colour program, enables its position attribute and uploads the matrix; callers set
	 * the colour uniform afterwards.
	 */
	private void setLineShader(float[] matrix) {
		GLES20.glUseProgram(shaders.colorProgram.programId);
		GLES20.glEnableVertexAttribArray(shaders.colorProgram.positionLocation);
		GLES20.glUniformMatrix4fv(shaders.colorProgram.mvpLocation, 1, false, matrix, 0);
	}

	private void setPointShader(float[] matrix) {
		GLES20.glUseProgram(shaders.pointProgram.programId);
		GLES20.glEnableVertexAttribArray(shaders.pointProgram.positionLocation);
		GLES20.glEnableVertexAttribArray(shaders.pointProgram.texCoordLocation);
		GLES20.glUniformMatrix4fv(shaders.pointProgram.mvpLocation, 1, false, matrix, 0);
	}

	private void setTexShader(float[] matrix) {
		GLES20.glUseProgram(shaders.texProgram.programId);
		GLES20.glEnableVertexAttribArray(shaders.texProgram.positionLocation);
		GLES20.glEnableVertexAttribArray(shaders.texProgram.texCoordLocation);
		GLES20.glUniformMatrix4fv(shaders.texProgram.mvpLocation, 1, false, matrix, 0);
	}

	/**
	 * Any exception from requestRender is swallowed, so callers can use this from any state.
	 */
	public void requestRedraw() {
		try {
			requestRender();
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized with setViewAngles and the renderer's lookAt block, so the GL thread never
	 * reads half-updated lookDirection or upVector. Any exception is swallowed, leaving fields
	 * updated only up to the failing step.
	 */
	public synchronized void computeSky(Calendar date, boolean redraw) {
		try {
			currentTime = date;
			epochMillis = calendarToMillis(date, timeZone);
			siderealAngle = millisToSiderealAngle(epochMillis, longitude);

			// Combines a rotation by -(sidereal angle + π/2) with one by the colatitude; at
			// latitude 35.7 the colatitude is 54.3°.
			viewRotation = vectorMath.multiply(vectorMath.hourAngleRotation(-(siderealAngle + Math.PI / 2.0)),
				 vectorMath.colatitudeRotation(Math.PI / 2.0 - Math.toRadians(latitude)));
			viewMatrix3 = vectorMath.toMatrix(viewRotation);

			// Look target at horizontal distance 2; y = 2·tan(altitude) makes the elevation angle
			// equal altitude, e.g. 45° gives y = 2.
			lookDirection.x = -(float) Math.cos(Math.toRadians(azimuth)) * 2.0f;
			lookDirection.z = (float) Math.sin(Math.toRadians(azimuth)) * 2.0f;
			lookDirection.y = (float) Math.tan(Math.toRadians(altitude)) * 2.0f;
			lookDirection = vectorMath.transform(viewMatrix3, lookDirection);

			upVector = vectorMath.createVector(0.0f, 1.0f, 0.0f);
			upVector = vectorMath.transform(viewMatrix3, upVector);

			if (redraw) requestRedraw();
		} catch (Exception e) {
		}
	}

	/**
	 * A null date reuses the last time; if none was set yet, computeSky fails inside its catch and
	 * changes nothing.
	 */
	public void updateSkyTime(Calendar date, boolean redraw) {
		if (date == null) date = currentTime;
		computeSky(date, redraw);
	}

	/**
	 * For landscape the vertical half-extent is 1/(10·frustumScale) and the horizontal one that
	 * times aspect; e.g. aspect 1.5, scale 1 gives ±0.15 by ±0.1 at near 0.1, a 56° horizontal
	 * half-angle. For portrait the scale is multiplied by aspect, so the width becomes
	 * ±1/(10·frustumScale); aspect 0.5 gives ±0.1 by ±0.2.
	 */
	public final void updateFrustum() {
		float scale = frustumScale * 10.0f;
		if (aspectRatio < 1.0f) scale *= aspectRatio;
		float left = -aspectRatio / scale;
		float right = aspectRatio / scale;
		float bottom = (-1.0f / scale);
		float top = (1.0f / scale);
		Matrix.frustumM(projectionMatrix, 0, left, right, bottom, top, 0.1f, 100.0f);
	}

	// Touch event support.
	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent event) {
	}
	@Override
	public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
		// Returns true to consume the gesture even when input is locked or more than one finger is
		// down, which pans nothing.
		int pointerCount = event1.getPointerCount();
		if (inputLocked || pointerCount != 1) {
			if (pointerCount == 2){
				for (int i = 0; i < pointerCount; i++) {
				}
			}
			return true;
		}

		float zoomThreshLimit;
		float zoomThreshold;
		boolean singleTouchAllowed = false;
		boolean isPortrait = (viewWidth < surfaceHeight);
		// The drag only pans when the touch lies before half the longer side times zoomLevel; e.g.
		// 800×480 at zoom 1 gives 400, so x must be under 400.
		zoomThreshLimit = isPortrait ? surfaceHeight : viewWidth;
		zoomThreshold = zoomThreshLimit * zoomLevel;
		zoomThreshold /= 2.0f;
		if (isPortrait) {
			if (event2.getAxisValue(MotionEvent.AXIS_Y) < zoomThreshold) singleTouchAllowed = true;
		} else {
			if (event2.getAxisValue(MotionEvent.AXIS_X) < zoomThreshold) singleTouchAllowed = true;
		}
		// しきい値より手前をドラッグ中の場合... 表示位置をずらす
		if(singleTouchAllowed){
			// Landscape drags move only y and portrait drags only x, at 0.001 per pixel; a
			// 50-pixel drag moves 0.05.
			if (viewWidth > surfaceHeight) {
				panOffset.x = 0.0f;
				panOffset.y += distanceY * 0.001f;
				if (panOffset.y > 0.3f) panOffset.y = 0.3f;
				if (panOffset.y < -0.3f) panOffset.y = -0.3f;
			} else {
				panOffset.x -= distanceX * 0.001f;
				panOffset.y = 0.0f;
				if (panOffset.x > 0.3f) panOffset.x = 0.3f;
				if (panOffset.x < -0.3f) panOffset.x = -0.3f;
			}
			requestRedraw();
		}
		return true;
	}
	@Override
	public void onShowPress(MotionEvent event) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	// 初期処理.
	public void initView(Context context) {
		hostContext = context;
		density = getContext().getResources().getDisplayMetrics().density;
		languageMode = 1;

		// JP
		if (Locale.getDefault().equals(Locale.JAPAN)) {
			languageMode = 0;
		}

		// Set the Renderer.
		renderer = new SceneRenderer();
		setEGLContextClientVersion(2);
		setRenderer(renderer);
		// Frames are drawn only on requestRender, so every state change that must show has to call
		// requestRedraw.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);		// requestRender() 時に描画
	}

	public Context hostContext;
	public SceneRenderer renderer;
	public class SceneRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			// Points the camera at azimuth 90 with altitude equal to the latitude, or 270 with the
			// latitude negated, only when the north/south choice changes.
			if (northSky) {
				if (orientation != 90) {
					setViewAngles(90.0f, (float) latitude);
					orientation = 90;
				}
			} else {
				if (orientation != 270) {
					setViewAngles(270.0f, -(float) latitude);
					orientation = 270;
				}
			}
			// Field of view is forced every frame: 90 in landscape, 135 in portrait.
			if (viewWidth > surfaceHeight) {
				fieldOfView = 90.0f;
				fovTarget = 90.0f;
			} else {
				fieldOfView = 135.0f;
				fovTarget = 135.0f;
			}
			// Clear.
			GLES20.glClearColor(0.0f, 0.04f, 0.1f, 1.0f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			// Clear & Blending.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// View: カメラの視線 x-/y/z
			synchronized (StarChartGLSurfaceView.this) {
				Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0,
					lookDirection.x, lookDirection.y, lookDirection.z,
					upVector.x, upVector.y, upVector.z);
			}

			// Composite: Projection * View.
			Matrix.setIdentityM(modelMatrix, 0);
			// A zero-degree rotation leaves the model identity, so mvpMatrix = projection · view.
			Matrix.rotateM(modelMatrix, 0, 0.0f, 0.0f, 1.0f, 0.0f);
			Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
			Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);

			// Tilted orientation.
			Matrix.setIdentityM(tiltMatrix, 0);
			// Rotates by altitude then azimuth, so these layers follow the viewing angles directly
			// instead of the sky rotation.
			Matrix.rotateM(tiltMatrix, 0, altitude, -1.0f, 0.0f, 0.0f);		// 垂直角
			Matrix.rotateM(tiltMatrix, 0, azimuth, 0.0f, -1.0f, 0.0f);			// 水平角
			Matrix.multiplyMM(tiltedMatrix, 0, projectionMatrix, 0, tiltMatrix, 0); 		//天球経緯線OUT

			// Fixed orientation （天球儀）.
			Matrix.setIdentityM(skyMatrix, 0);
			Matrix.multiplyMM(skyProjMatrix, 0, projectionMatrix, 0, skyMatrix, 0);

			/** 以下は星図描画 */
			// 天空の円
			setLineShader(mvpMatrix);
			GLES20.glUniformMatrix4fv(shaders.colorProgram.mvpLocation, 1, false, mvpMatrix, 0);
			if (nightMode) {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.2f, 0.0f, 0.0f, 1.0f);
			} else {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.5f, 0.2f, 0.2f, 1.0f);
			}
			equatorialGrid.draw(shaders.colorProgram);

			// 星座線
			if (nightMode) {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.3f, 0.0f, 0.0f, 1.0f);
			} else {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.1f, 0.2f, 0.5f, 1.0f);
			}
			constellationLines.draw(shaders.colorProgram, false);

			// 星座境界
			if (nightMode) {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.5f, 0.0f, 0.0f, 1.0f);
			} else {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.1f, 0.5f, 0.5f, 1.0f);
			}
			constellationLines.draw(shaders.colorProgram, true);

			// 星座名(標準で表示)
			if (nightMode) {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.5f, 0.0f, 0.0f, 1.0f);
			} else {
				GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.1f, 0.8f, 0.1f, 1.0f);
			}
			scopeOverlay.drawRings(shaders.pointProgram);

			// 星のポイント...天体画像
			setPointShader(mvpMatrix);
			GLES20.glEnable(GLES20.GL_TEXTURE_2D);
			// Star level rises with frustumScale: 1 gives (int)4.8 = 4, 2 gives (int)5.3 = 5.
			int starLevel = ((int)(frustumScale / 2.0f + 4.3f));
			starField.draw(shaders.pointProgram, starLevel, starScale);
			constellationNames.draw(shaders.pointProgram, starScale);
			starLabels.draw(shaders.pointProgram, starScale);
			scopeOverlay.drawMarkers(shaders.pointProgram, nightMode, languageMode, starScale);
			// The dome uses the texture program with the tilted matrix, so it stays fixed relative
			// to the viewing angles.
			setTexShader(tiltedMatrix);
			dome.draw(shaders.texProgram);

			setPointShader(tiltedMatrix);
			compass.drawLabels(shaders.pointProgram, starScale);
			GLES20.glDisable(GLES20.GL_TEXTURE_2D);

			// 天頂のリング
			setLineShader(tiltedMatrix);
			GLES20.glUniform4f(shaders.colorProgram.colorLocation, 0.3f, 0.8f, 0.8f, 1.0f);
			compass.drawRing(shaders.colorProgram);

			// 赤いフィルタ (夜モードのみ)
			if (nightMode) {
				GLES20.glEnable(GLES20.GL_TEXTURE_2D);
				// DST_COLOR/ZERO multiplies the existing frame by the filter texture colour.
				GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_ZERO);
				setTexShader(tiltedMatrix);
				nightFilter.draw(shaders.texProgram);
			}
			// Standard alpha blending is restored before the mask and reticle, whether or not the
			// filter ran.
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			// Mask.
			useQuadProgram();
			maskOverlay.draw(shaders.texProgram, hostContext, viewWidth, surfaceHeight, viewportWidth, viewportHeight);

			// The reticle's radian offset is turned into degrees and negated, so the reticle
			// receives viewOffset plus the offset in degrees.
			float radHourAngle = (float) reticle.computeOffsetRadians(currentTime, northSky, (float) longitude, timeZone);
			siderealOffset =  (float)Math.toDegrees(-radHourAngle);
			reticle.draw(shaders.texProgram, hostContext, zoomLevel, viewOffset + (-siderealOffset), panOffset, northSky);

		}

		@Override
		public void onSurfaceChanged(GL10 unused, int width, int height) {
			// Landscape widens the viewport 1.5× and drops 25 pixels at y = -25: 1280×720 gives
			// 1920×695. Portrait makes the height 1.5× minus 70 if density exceeds 2, else 50:
			// 720×1280 at density 3 gives height 1850 at y = 1280 - 1850 - 70 = -640.
			viewportWidth = width;
			viewWidth = width;
			viewportHeight = height;
			surfaceHeight = height;

			// 向きに応じて ViewPort のサイズと位置を調整する。
            if (viewWidth > surfaceHeight) {
                viewportWidth *= 1.5f;
                viewportHeight -= 25;
				GLES20.glViewport(0, -25, viewportWidth, viewportHeight);
            } else {
                viewportHeight *= 1.5f;
	            int densityFactor = (int)(25 * (getResources().getDisplayMetrics().density > 2.0f ? 2.8f : 2.0f));
                viewportHeight -= densityFactor;
				GLES20.glViewport(0, surfaceHeight - viewportHeight - densityFactor, viewportWidth, viewportHeight);
            }

			// e.g. 720/1850 ≈ 0.39 for the portrait case, which updateFrustum then uses.
			aspectRatio = (float) viewportWidth / viewportHeight;
			updateFrustum();
			reticle = new SunReticle(viewportWidth, viewportHeight);
			panOffset.y = 0.0f;
			panOffset.x = 0.0f;
		}

		@Override
		public void onSurfaceCreated(GL10 unused, EGLConfig config) {
			// Shaders come first because every drawing object created below draws with these
			// programs.
			shaders.initPrograms();

			// View.
			float[] eye = {0.0f, 0.0f, 0.0f};
			float[] center = {0.0f, 0.0f, -1.0f};
			float[] up = {0.0f, 1.0f, 0.0f};
			Matrix.setLookAtM(viewMatrix, 0, eye[0], eye[1], eye[2], center[0], center[1], center[2], up[0], up[1], up[2]);
			lookDirection = vectorMath.createVector(-1.0f, 0.0f, 0.0f);
			upVector = vectorMath.createVector(0.0f, 1.0f, 0.0f);

			Calendar now = Calendar.getInstance();
			// Builds viewMatrix3 now, before the first frame calls setViewAngles through it.
			computeSky(now, false);

			// Precession.
			loadingStage = 10;

			now = Calendar.getInstance();
			currentTime = now;
			// Precession from epoch 2000.0 to a fractional year using the zero-based month; 15
			// March 2024 gives 2024 + 2/12 + 15/365 ≈ 2024.21.
			precessionRotation = vectorMath.precession(2000.0, now.get(Calendar.YEAR) + now.get(Calendar.MONTH) / 12.0 + now.get(Calendar.DAY_OF_MONTH) / 365.0);
			annotationLayer.precession = precessionRotation;

			loadingStage = 30;

			// 星図データ。
			loadingStage = 50;

			// Constellation lines, stars and labels each take the same precession rotation.
			constellationLines = new MilkyWayLayer(precessionRotation);
			starField.initialize();
			starField.applyPrecession(precessionRotation);
			starLabels = new LabelRenderer(precessionRotation);
			starLabels.buildRowTextures(languageMode);
			starLabels.buildNameTextures();
			constellationNames.createTextures(languageMode);

			// 方位の線
			loadingStage = 80;

			compass.createDirectionTextures(languageMode);
			dome = new DomeReticle();

			loadingStage = 100;

			if (! fixedZoom && starScale > 1.2f) starScale = 1.2f;
			nightFilter.createTexture();
		}
	}

	/**
	 * Azimuth wraps by one turn only, so 370 becomes 10 but 730 becomes 370. Altitude is clamped
	 * to ±89° so tan stays finite: 89° gives y ≈ 114.6.
	 */
	public final synchronized void setViewAngles(float azimuth, float altitude) {
		this.azimuth = azimuth;
		this.altitude = altitude;
		if (this.azimuth >= 360.0f) this.azimuth -= 360.0f;
		if (this.azimuth < 0.0f) this.azimuth += 360.0f;

		lookDirection.x = -(float) Math.cos(Math.toRadians(this.azimuth)) * 2.0f;
		lookDirection.z = (float) Math.sin(Math.toRadians(this.azimuth)) * 2.0f;
		if (this.altitude >= 89.0f) this.altitude = 89.0f;
		if (this.altitude <= -89.0f) this.altitude = -89.0f;
		double rad = Math.toRadians(this.altitude);
		lookDirection.y = (float) Math.tan(rad) * 2.0f;
		lookDirection = vectorMath.transform(viewMatrix3, lookDirection);

		upVector = vectorMath.createVector(0.0f, 1.0f, 0.0f);
		upVector = vectorMath.transform(viewMatrix3, upVector);
	}

	/**
	 * January and February count as months 13 and 14 of the previous year, and the sum minus
	 * 678912 plus the day is the Modified Julian Day. For 1 January 2000: y = 1999, m = 13, so
	 * 730134 + 4 - 19 + 336 - 678912 + 1 = 51544.
	 */
	public static long calendarToMillis(Calendar date, double tzHours) {
			int y = date.get(Calendar.YEAR);
			int m = date.get(Calendar.MONTH) + 1;
			int d = date.get(Calendar.DATE);
			int h = date.get(Calendar.HOUR_OF_DAY);
			int mn = date.get(Calendar.MINUTE);
			int s = date.get(Calendar.SECOND);
			if (m <= 2) {
				y -= 1;
				m += 12;
			}
			int days = (int) (365.25 * y) + y / 400 - y / 100 + (int) (30.59 * (m - 2));
			days -= 678912;
			days += d;
			long millis = (long) days * 86400000L + h * 3600000 + mn * 60000 + s * 1000;
			// Subtracting the zone offset turns local clock time into UT; 9.0 takes away
			// 32,400,000 ms.
			millis -= tzHours * 3600.0 * 1000.0;
			return millis;
	}

	/**
	 * Converts the day count from MJD 40000 into sidereal turns by 1.002737909, adds the constant
	 * and longitude/360, keeps the fraction and scales to radians. Before MJD 40000 the fraction
	 * can be negative, giving a negative but equivalent angle.
	 */
	public static double millisToSiderealAngle(long millis, double longitude) {
		double ut = (double) millis / 1000.0d / 86400.0d;
		ut -= 40000.0d;
		double gmst = ut * 1.002737909d;
		gmst += 0.671262d;
		gmst += (longitude / 360.0d);
		gmst -= (int) gmst;
		gmst *= Math.PI * 2.0d;
		return gmst;
	}

	/**
	 * Only stores the values; call updateSkyTime afterwards so the sky rotation and view vectors
	 * use them.
	 */
	public void setObserverLocation(double timeZone, double latitude, double longitude) {
		this.timeZone = timeZone;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public void adjustViewAngles(float azimuth, float altitude) {
		setViewAngles(azimuth, altitude);
	}

	/**
	 * zoomLevel sets the onScroll pan threshold and is passed to the reticle each frame.
	 */
	public void setZoomLevel(float level, boolean redraw) {
		try {
			zoomLevel = level;
			if (redraw) requestRedraw();
		} catch(Exception e){
		}
	}

	/**
	 * Binds the quad program and enables its attributes without uploading any matrix.
	 */
	public final void useQuadProgram() {
		GLES20.glUseProgram(shaders.quadProgram.programId);
		GLES20.glEnableVertexAttribArray(shaders.quadProgram.positionLocation);
		GLES20.glEnableVertexAttribArray(shaders.quadProgram.texCoordLocation);
	}

}
