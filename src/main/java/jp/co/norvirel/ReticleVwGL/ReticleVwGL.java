/*
 * Runs a full-screen sky chart that follows where the device is pointed. onCreate reads saved
 * settings into fields and a StarChartGLSurfaceView; onResume registers accelerometer,
 * magnetometer and gyroscope listeners, asks for network location and starts a 30 ms timer;
 * onPause undoes all three and saves settings. Sensor events become azimuth, altitude and a
 * smoothed pitch, and the timer posts UI-thread work that updates the clock, waits for the chart
 * to finish loading before the first sky computation, applies the saved chart state and eases the
 * view toward the latest sensor angles. Pinch gestures set a zoom between 1 and 2, other gestures
 * go to the chart view, and the settings and world-map screens return their values through
 * onActivityResult.
 */
package jp.co.norvirel.ReticleVwGL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.PermissionRequests;
import unnamed.PermissionUtils;

/**
 * Acts as its own sensor listener and as a dialog click listener whose onClick does nothing; the
 * fields below are shared state between the sensor callback, the timer tick and the activity
 * results.
 */
public class ReticleVwGL extends Activity  implements  DialogInterface.OnClickListener, SensorEventListener {
	
	/* Control Settings by Users */
    private boolean showDialog = false;
	/**
	 * Read from and written back to the "NowLocation" key.
	 */
	private boolean useNowLocation = true;
	/**
	 * Chooses START_UP_DELAY or startUp_state_show in onCreate, and only matters when the one-shot
	 * startUp flag was set.
	 */
	private boolean showAnimation = true;

	/* Personal Settings */
	private static final float defaultLatitude = 35.7f;
	/**
	 * Fallback observer position and zone, used when the preferences lack a key or reading them
	 * throws.
	 */
	private static final float defaultLongitude = 139.7f;
	/**
	 * Hours east of UTC, as in timeZoneHours.
	 */
	private static final float defaultTimeZone = 9f;
	private float latitude = defaultLatitude;
	private float longitude = defaultLongitude;
	/**
	 * Hours east of UTC; each location fix replaces it with the device's raw zone offset.
	 */
	private float timeZoneHours = defaultTimeZone;
	private String locationName = "";
	/**
	 * Recomputed on every sensor event from the display rotation, so the stored "Samsung" value
	 * only lasts until the first event.
	 */
	private boolean reverseOrientation;
    /**
     * Saved reticle pan; applyChartState moves the value between x and y when the orientation
     * differs from the saved one.
     */
    private PointF reticleOffset = new PointF();
    /**
     * Zoom read from "ZoomReticle"; it seeds zoomScale and chartView.zoomLevel.
     */
    private float savedZoom = 1f;
    /**
     * Current pinch zoom, which scaleListener keeps in the range 1 to 2.
     */
    protected float zoomScale = 1f;
    /**
     * Degrees, normalized into [0, 360) and corrected for declination once a fix exists.
     */
    private double azimuthAngle = 0d;
    /**
     * Degrees; in landscape it is folded back into [-90, 90].
     */
    private double altitudeAngle = 0d;
    /**
     * Reset to false on every preference load and copied to the chart in applyChartState.
     */
    private boolean inputLocked;


	/* Menu */
	private boolean startUp;
	/**
	 * Row index follows languageMode (0 Japanese, 1 English), and both rows hold the items in the
	 * same order.
	 */
	private String[][] menuLabels = new String[][]{{"ナイトビジョン","自動極表示選択","北天表示","南天表示","観測地の指定","ヘルプ","サポートページ","プライバシーポリシー"}
						,{"Night Vision","Star Chart Acquisition","Northern Night Sky","Southern Night Sky","Location","Help","Support Page","Privacy Policy (Japanese)"}};

	/**
	 * startUpState values; START_UP_DELAY is chosen when animation is on.
	 */
	private static final int startUp_state_off = 0;
	private static final int startUp_state_show = 1;
	private int startUpState = startUp_state_off;
	private static final int START_UP_DELAY = 2;


	/* Sensors */
	private SensorManager sensorManager = null;
	/**
	 * Lists from getSensorList; register and unregister check only that they are non-null.
	 */
	private List accelSensors;
	private List magnetSensors;
	private List orientSensors;
	/**
	 * Latest raw readings, replaced by clones per event; they start as zero arrays, so the null
	 * check passes at once and getRotationMatrix decides whether a matrix can be built.
	 */
	private float[] accelValues = new float[3];
	private float[] magnetValues = new float[3];

	private LocationManager locationManager;


	/* GL Views, Layouts and others */
	private TextView clockText;
	private TextView statusText;
	private ImageButton settingsButton;
	/**
	 * Set in onCreate before loadPreferences, which writes to it, so that order must stay.
	 */
	StarChartGLSurfaceView chartView = null;
	ImageView overlayImage, reticleImage;
	
	/* Gesture */
	private GestureDetector gestureDetector = null;
	/**
	 * touchMode is TOUCH_ZOOM from scale begin to scale end, and during that time events are not
	 * forwarded to gestureDetector.
	 */
	private ScaleGestureDetector scaleDetector = null;
	private int  touchMode = 0;
	/**
	 * Zoom at the start of the pinch; the detector's scale factor multiplies it.
	 */
	float zoomBase = 1f;
	private boolean scaling;
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_ZOOM = 2;
	
	/* Flags and Counters */
    private boolean isAmazon = false;
    /**
     * Cleared on the first non-null fix.
     */
    private boolean waitingForLocation = true;
	private static final int normalDelay = 3;
	private static final int gameDelay = normalDelay + 1;
	
	/* States */
	private int frameCounter;	
	/**
	 * Set by the sensor callback when locked input sees a large enough change, and cleared when
	 * the eased angles converge.
	 */
	private boolean animating;
	private boolean locationRequested;
	private Boolean englishLocale = false;
	/**
	 * 0 only for the exact Japan locale, otherwise 1; it also selects the English branch of the
	 * settings and map screens.
	 */
	private int languageMode = 0;
    private boolean portrait = false;
    private boolean savedPortrait = false;
    /**
     * tilt and sensorAzimuth hold the latest angles from the sensors; the target values are the
     * eased angles sent to the chart.
     */
    private float tilt = 0f;
    private float sensorAzimuth =0f;
	private float targetAzimuth = 0;
	private float targetTilt = 0;
	/**
	 * Tick countdown before easing runs: after convergence it is set to 16, and easing resumes on
	 * the 17th tick, when the decrement takes it below zero; otherwise it stays at -1.
	 */
	private int pendingState = 0;

	/**
	 * True until the chart reports loadingStage 100 and the first computeSky runs.
	 */
	private boolean timeSyncPending = true;
	private boolean rotating;
	private boolean needsLocation = false;
	private boolean startUpMode;
	private boolean  tabletLayout;
	/**
	 * Set to 10 after the first sky computation; applyChartState runs when it reaches 0, about 300
	 * ms later.
	 */
	private int nightCountdown = 0;
	private int ansView = 0;
	/**
	 * 1000 acts as a sentinel, so the first pitch always differs by more than 0.2 and requests a
	 * redraw.
	 */
	private double lastPitch = 1000d;
	/**
	 * Counts fixes up to a cap of 10.
	 */
	private int locationUpdates = 0;
	private boolean timeZoneMismatch = false;
	/**
	 * Ring buffer of the last 8 pitch readings; index -1 means it has not been seeded yet.
	 */
	private double pitchHistory[] = new double[8];
    private int historyIndex = -1;
	/**
	 * Starting from 0 the increment always exceeds zero and is reset, so each sensor event reaches
	 * the averaging block.
	 */
	private int sensorSkip = 0;
	/**
	 * Set by the sensor callback and consumed by the next timer tick, so sensor events never
	 * redraw directly.
	 */
	private boolean redrawPending = false;
	/**
	 * -1 forces the clock text to be written on the first tick.
	 */
	private int lastMinute = -1;

	private static final int frameThreshold = 1000;
    /**
     * Created in each onResume and cancelled in onPause, since a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer updateTimer;
    
	/**
	 * Placeholder sizes until onCreate reads the display; maxDimension is the larger side.
	 */
	private int viewWidth = 480;
	private int viewHeight = 320;
	private int maxDimension = 480;

    /**
     * startUpMode copies this value, and it gates the night-vision toast in the timer tick.
     */
    public static boolean isLegacyDevice() {
        return false;
    }
    
	/**
	 * Null until the first location fix; after that its declination is subtracted from each
	 * azimuth.
	 */
	private GeomagneticField geomagneticField = null;   /* 緯度による磁気偏差の値 */

    public final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            // New zoom = base times factor, clamped to [1, 2]; for example, base 1.5 with factor
            // 1.6 gives 2.4, which is clamped to 2.
            if( scaling) {
                zoomScale = zoomBase * detector.getScaleFactor();
                if( zoomScale < 1f) {
                    zoomScale = 1f;
                }
                if( zoomScale > 2f) {
                    zoomScale = 2f;
                }
                chartView.setZoomLevel(zoomScale, true);
            }
        	return super.onScale(detector);
        }
        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            // The axis is the height in portrait and the width otherwise, scaled by the current
            // zoom; at width 480 and zoom 1 the limit is 240, so a pinch centred at x 300 is
            // ignored, while at zoom 2 the limit is 480 and the whole width qualifies.
            float viewAxis = (portrait)? viewHeight : viewWidth;
            float focus;
            focus = (portrait)? detector.getFocusY() : detector.getFocusX();
            // Zooming is only accepted when the pinch starts in the near half of the view
            scaling = focus < (viewAxis * zoomScale / 2f);
            if( scaling) {
                zoomBase = zoomScale;
            }
            // Set even when the pinch is rejected, so single-finger gestures stay paused until
            // onScaleEnd.
            touchMode = TOUCH_ZOOM;
        	return super.onScaleBegin(detector);
        }
        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
            if( scaling) {
                // Applies the final factor with the same clamp as onScale, so the last reported
                // step is not lost.
                zoomScale = zoomBase * detector.getScaleFactor();
                if( zoomScale < 1f) {
                    zoomScale = 1f;
                }
                if( zoomScale > 2f) {
                    zoomScale = 2f;
                }
                chartView.setZoomLevel(zoomScale, true);
            }
            touchMode = TOUCH_NONE;
        	super.onScaleEnd(detector);
        }
    };

	/**
	 * A disabled provider passes null, which handleLocation ignores, so the last known position
	 * stays in use.
	 */
	public final LocationListener locationListener =  new LocationListener() {
		public void onLocationChanged(Location location) {
			handleLocation(location);
		}
		public void onProviderDisabled(String provider) {
			handleLocation(null);
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	/**
	 * Called from every onResume; with permission granted it starts updates, otherwise it requests
	 * permission with code 1000, which onRequestPermissionsResult answers.
	 */
	public void requestLocationAccess() {
	    if (PermissionUtils.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
	    }
        else {
            showLocationPermissionDialog();
        }
	}
	
	/**
	 * Needs chartView to be set, because it writes night mode and zoom into it; any exception
	 * while reading falls back to the defaults.
	 */
	private void loadPreferences() {
		try {
			SharedPreferences pref = getSharedPreferences("StarBookGLStartUp", 0);
			
			chartView.nightMode = pref.getBoolean("NightVision", false);
			latitude = pref.getFloat("Latitude", 1000f);
			if( isAmazon && latitude == 1000f) needsLocation = true;
			locationName = pref.getString("LocName", "---");
			latitude = pref.getFloat("NowLatitude",defaultLatitude);
			longitude = pref.getFloat("NowLongitude",defaultLongitude);
			timeZoneHours = pref.getFloat("NowTimeZone",defaultTimeZone);
			useNowLocation = pref.getBoolean("NowLocation", useNowLocation);
			reverseOrientation = pref.getBoolean("Samsung", false);
			chartView.nightMode = pref.getBoolean("NightVision", false);
			showAnimation = pref.getBoolean("ShowAnimetion", true);
			ansView = pref.getInt("ANSView", 0);
			savedZoom = pref.getFloat("ZoomReticle", 1f);
			reticleOffset.x = pref.getFloat("ReticleOfsetX", 0f);
			reticleOffset.y = pref.getFloat("ReticleOfsetY", 0f);
			// Defaults to the current orientation, so with no stored value no offset swap happens
			// in applyChartState.
			savedPortrait = pref.getBoolean("Portrait", portrait);
		} catch(Exception e) {
			// The fallback path leaves savedPortrait and the unread fields at their current
			// values.
			chartView.nightMode = false;
			latitude = defaultLatitude;
			longitude = defaultLongitude;
			timeZoneHours = defaultTimeZone;
			locationName = "Tokyo";
			useNowLocation = true;
			reverseOrientation = false;
			chartView.nightMode = false;
			showAnimation = true;
			ansView = 0;
			savedZoom = 1f;
			reticleOffset.x = 0f;
			reticleOffset.y = 0f;
		}
		// Runs on both paths, so zoom and input lock are always pushed to the chart after loading.
		inputLocked = false;
		zoomScale = savedZoom;
		chartView.setZoomLevel( zoomScale, false);
	}

	/**
	 * Saves the chart's live zoom and pan rather than savedZoom or reticleOffset, and commit
	 * writes synchronously before onPause returns.
	 */
	private void savePreferences() {
		SharedPreferences pref = getSharedPreferences("StarBookGLStartUp", 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("NightVision", chartView.nightMode);
		editor.putString("LocName", locationName);

		editor.putFloat("NowLatitude", latitude);
		editor.putFloat("NowLongitude", longitude);
		editor.putFloat("NowTimeZone", timeZoneHours);
		editor.putBoolean("NowLocation", useNowLocation);
		editor.putBoolean("Samsung", reverseOrientation);
		editor.putBoolean("NightVision", chartView.nightMode);
		editor.putBoolean("ShowAnimetion", showAnimation);
		editor.putInt("ANSView", ansView);
		editor.putFloat("ZoomReticle", chartView.zoomLevel);
		editor.putFloat("ReticleOfsetX", chartView.panOffset.x);
		editor.putFloat("ReticleOfsetY", chartView.panOffset.y);
		// Stored so that the next launch can tell whether the pan offset needs moving to the other
		// axis.
		editor.putBoolean("Portrait", portrait);
		editor.commit();
	}
		
	/**
	 * Runs once, when nightCountdown reaches zero after the chart has loaded. Portrait keeps the
	 * offset in x and landscape keeps it in y: for example, a landscape save with y = 40 opened in
	 * portrait becomes x = 40, y = 0.
	 */
	private void applyChartState() {
		overlayImage.setVisibility(View.VISIBLE);
	    chartView.density = getResources().getDisplayMetrics().density;
	    chartView.zoomLevel = savedZoom;
	    if( portrait) {
	    	if( !savedPortrait ) reticleOffset.x = reticleOffset.y;
	    	reticleOffset.y = 0f;
	    } else {
	    	if( savedPortrait ) reticleOffset.y = reticleOffset.x;
	    	reticleOffset.x = 0f;
	    }
	    chartView.panOffset.x = reticleOffset.x;
	    chartView.panOffset.y = reticleOffset.y;
	    chartView.inputLocked = inputLocked;
	    updateDisplayMode();
		updateClock();
	}

	/**
	 * Fits the overlay drawable into overlayImage with the smaller of the two axis ratios, then
	 * builds a black bitmap 1.6 times the fitted height. For example, a 480x320 view and a 240x200
	 * drawable give ratios 2 and 1.6, so 1.6 is used and the height is 1.6 x 200 x 1.6 = 512. It
	 * expects overlayImage to hold a drawable.
	 */
	private void updateReticleBitmap(int bitmapWidth, int overlayWidth) {
		Drawable drawable =overlayImage.getDrawable();
		Rect bmpRect = drawable.getBounds();
		float scale = (float)overlayImage.getWidth() / (float)bmpRect.width();
		float scale2 = (float)overlayImage.getHeight() / (float)bmpRect.height();
		scale = (scale < scale2)? scale : scale2;
		int verticalPixels = (int)(scale * (float)bmpRect.height() * 1.6f);
		Bitmap boardImage = Bitmap.createBitmap(bitmapWidth, verticalPixels, Bitmap.Config.ARGB_4444);
		boardImage.eraseColor(Color.rgb(0, 0, 0));
		reticleImage.setImageBitmap(boardImage);
	}

	/**
	 * Current time in the device's default zone and locale.
	 */
	private Calendar getCalendar() {
		return Calendar.getInstance();
	}
	/**
	 * Result code 1002 returns to onActivityResult; startUp is cleared so the start-up flag does
	 * not survive opening settings.
	 */
	private void openSettings() {
		final Boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)? true : false;
		startUp = false;
		Intent intent = new Intent(ReticleVwGL.this, SettingsDialog.class);
		try {
			intent.putExtra("NightVision", chartView.nightMode);
			intent.putExtra("ANSView", ansView);
			intent.putExtra("IxEnglish", languageMode);
			intent.putExtra("TmpPortrait", isPortrait);
			intent.putExtra("Tablet", tabletLayout);
			startActivityForResult(intent,1002);
		} catch(Exception e) {
			Toast.makeText(ReticleVwGL.this, R.string.screen_changes_error, Toast.LENGTH_LONG).show();
		}
	}
	    
	/**
	 * Dialog clicks are handled by the anonymous listeners, so this one does nothing.
	 */
	public void onClick(DialogInterface dialog, int which) {}
    
	/**
	 * Converts the raw zone offset from milliseconds to hours, without daylight saving: 32,400,000
	 * ms gives 9.0.
	 */
	private float getTimeZoneOffset() {
		TimeZone zone = TimeZone.getDefault();
		return (float)zone.getRawOffset() / (1000f * 60f * 60f );
	}
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Estimates the diagonal in inches from pixels divided by densityDpi; a 1280x800 screen at 160
     * dpi gives 8 x 5, about 9.4 inches. It counts as a tablet when the screen is large or bigger
     * and over 6.5 inches, or xlarge with one of the listed densities.
     */
    private boolean isTabletScreen() {
    	Display disp = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
    	disp.getMetrics(metrics);
    	float w = (float)metrics.widthPixels;
    	int dpi = metrics.densityDpi;
    	float width = w / dpi;
    	float height = (float)metrics.heightPixels / dpi;
    	float size=(float) Math.sqrt (width*width + height*height);

        Context con = getApplicationContext();
        if( ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) && (size > 6.5f) ) {
		    return true;
		}
        if( ((con.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) ) {
        	int dpi2 = con.getResources().getDisplayMetrics().densityDpi;
        	if( dpi2 == DisplayMetrics.DENSITY_DEFAULT ||
                    dpi2 == DisplayMetrics.DENSITY_HIGH ||
                    dpi2 == DisplayMetrics.DENSITY_MEDIUM ||
                    dpi2 == DisplayMetrics.DENSITY_TV  ||
                    dpi2 == DisplayMetrics.DENSITY_XHIGH) {
        		return true;
        	}
        }
        return false;
    }
    
    private void updateClock() {
		updateChart();
    }

    /**
     * Pushes the current time to the chart and asks for a redraw.
     */
    private void updateChart() {
		chartView.updateSkyTime(getCalendar(), true);
        chartView.requestRedraw();
    }

    /**
     * The order matters: requestWindowFeature must come before setContentView,
     * loadStartUpPreferences must come before startUpState is derived from startUp, and chartView
     * must exist before loadPreferences writes to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Only Locale.JAPAN, language plus country, selects Japanese; a bare Japanese locale
		// without country stays English.
		languageMode = 1;
		englishLocale = true;
		if( Locale.getDefault().equals(Locale.JAPAN)) {
			languageMode = 0;
			englishLocale = false;
		}
        startUpMode = isLegacyDevice();
    	tabletLayout = isTabletScreen();

		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	    viewWidth = disp.getWidth();
	    viewHeight = disp.getHeight();
	    maxDimension = (viewWidth > viewHeight)? viewWidth : viewHeight;
	    isAmazon = Build.BRAND.equals("Amazon");
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    if( tabletLayout ) {
	        setContentView(R.layout.reticle_viewer_gl_tablet);
	    } else {
	        setContentView(R.layout.reticle_viewer_gl);
	    }
		chartView = (StarChartGLSurfaceView) findViewById(R.id.starchartGLSurfaceView1);
		chartView.languageMode =this.languageMode;
	    chartView.fixedZoom = tabletLayout;
	    int orientation = getResources().getConfiguration().orientation;
	    portrait = (orientation == Configuration.ORIENTATION_PORTRAIT)? true : false;

		loadStartUpPreferences();
		loadPreferences();

		// Seeds the chart with the stored or default position until a fix arrives.
		chartView.setObserverLocation(timeZoneHours, latitude,longitude);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		accelSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		magnetSensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		// Gyroscope sensors are kept in orientSensors and registered with the other two.
		orientSensors = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);

		// chartView is passed as the gesture listener, so taps, flings and scrolls are handled
		// inside the chart view.
		gestureDetector = new GestureDetector(this, chartView);
        scaleDetector   = new ScaleGestureDetector(this, scaleListener);
	    
	    settingsButton = (ImageButton) findViewById(R.id.imageButton1);
	    settingsButton.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		openSettings();
	    	}
	    });
	    overlayImage = (ImageView)findViewById(R.id.imageView2);
	    reticleImage = (ImageView)findViewById(R.id.imageView1);
	    clockText = (TextView)findViewById(R.id.textView1);
	    clockText.setTextColor(Color.WHITE);

	    float timeSize = 18f;
	    if( tabletLayout) timeSize = 22f;
	    clockText.setTextSize(timeSize);
	    statusText = (TextView)findViewById(R.id.textView2);
	    statusText.setTextColor(Color.WHITE);
	    statusText.setTextSize(72f);
	    updateNightModeUi(false);
	    // showAnimation gives 2 and otherwise 1, but without the one-shot startUp flag the state
	    // is forced to off.
	    startUpState = showAnimation ? START_UP_DELAY : startUp_state_show;
	    if( !startUp) {
	        startUpState = startUp_state_off;
	    }
	    timeSyncPending = true;
	    // setStatusVisibility(true) makes the large status text invisible.
	    if( startUpState == startUp_state_off) {
            if( !showDialog) {
            	if( !englishLocale) {
                } else {
                }
            }
            setStatusVisibility(true);
        }
	    else {
	    	setStatusVisibility(false);
	    }
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Only loadPreferences sets needsLocation, on the first run with the brand flag set and no
		// "Latitude" stored.
		if( needsLocation) {
			openWorldMap();
		}
	}

	/**
	 * The result comes back with code 1003; the display size and layout flag let the map screen
	 * size itself.
	 */
	private void openWorldMap() {
		Intent intent = new Intent(ReticleVwGL.this, WorldMapLocation.class);
		intent.putExtra("EnglishMode", languageMode == 1);
		intent.putExtra("Latitude", latitude);
		intent.putExtra("Longitude", longitude);
		intent.putExtra("TimeZone", timeZoneHours);
		intent.putExtra("DispWidth", viewWidth);
		intent.putExtra("DispHeight", viewHeight);
		intent.putExtra("Tablet", tabletLayout);
		startActivityForResult(intent, 1003);
	}
	    
	/**
	 * Mirrors onResume: it stops sensors, location and the timer, then persists settings;
	 * locationRequested stops removeUpdates from running when updates were never started.
	 */
	@Override
    public void onPause() {
        super.onPause();
        if(accelSensors != null) {
        	sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        }
        if(magnetSensors != null) {
        	sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
        }
        if(orientSensors != null) {
        	sensorManager.unregisterListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
        }
        if(locationRequested) {
			locationManager.removeUpdates(locationListener);
        }
        locationRequested = false;
        updateTimer.cancel();
		savePreferences();
    }

	/**
	 * Only code 1000 is handled, and only the first result is checked, which matches the single
	 * permission requested.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    if( requestCode != 1000 ) return;
	    if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
	        startLocationUpdates();
	    }
	}
    void onPermissionStateChanged(boolean notGranted) {
    }

    /**
     * Shows an explanation first when the platform says a rationale is due; both branches end in
     * the same request with code 1000.
     */
    public void showLocationPermissionDialog() {
        if (PermissionRequests.shouldShowRationale(this,android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            new AlertDialog.Builder(this)
                    .setTitle("位置情報パーミッション")
                    .setMessage("星図を表示するためには位置情報取得の権限が必要です")
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PermissionRequests.requestPermissions(ReticleVwGL.this,
                                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                                            1000);
                                }
                            })
                    .create()
                    .show();
        } else {
            PermissionRequests.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    1000);
        }
    }

    /**
     * A new timer is started on each resume; its task runs on the timer's thread, so
     * postClockUpdate moves the work to the UI thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(accelSensors != null) {
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
        }
        if(magnetSensors != null) {
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),SensorManager.SENSOR_DELAY_NORMAL);
        }
        if(orientSensors != null) {
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),SensorManager.SENSOR_DELAY_NORMAL);
        }
        requestLocationAccess();
        updateTimer = new Timer("StarChartUpdate");
        updateTimer.scheduleAtFixedRate(new TimerTask() {
               @Override
               public void run() {
                   postClockUpdate();
               }
           }, 30, 30);    // 33 frames per second
    }
    
    /**
     * true hides the status text with INVISIBLE, which keeps its layout space; the overlay is
     * shown while start-up is off and the first sky sync is pending.
     */
    private void setStatusVisibility(boolean isGone) {
        statusText.setVisibility(isGone ? View.INVISIBLE : View.VISIBLE);
        if( startUpState == startUp_state_off && timeSyncPending) {
            overlayImage.setVisibility(View.VISIBLE);
        }        
    }

    /**
     * Picks the dimmed settings icon in night mode.
     */
    private void updateSettingsIcon(boolean forceUpdate) {
    	if( chartView.nightMode) {
    		settingsButton.setImageResource(R.drawable.setting256d);
    	} else {
    		settingsButton.setImageResource(R.drawable.setting256);
    	}
    }
    
    /**
     * Night mode halves the overlay alpha and turns the clock dark red; only forceUpdate also
     * redraws the chart.
     */
    private void updateNightModeUi(boolean forceUpdate) {
        if( chartView.nightMode ) {
            overlayImage.setAlpha(128);
	        clockText.setTextColor(Color.rgb(80, 0, 0));
        } else {
            overlayImage.setAlpha(255);
	        clockText.setTextColor(Color.WHITE);
        }
        if( forceUpdate ) updateClock();
        updateSettingsIcon( (forceUpdate)? false:true );
    }
    
    /**
     * Latitude 0 counts as northern, and any ansView value other than 0 or 2 fixes the northern
     * sky.
     */
    private void updateDisplayMode() {
		boolean is_N_Hemisphere = (latitude >= 0f)? true : false;
    	switch(ansView) {
    	case 0:	// Auto change by latitude
    		chartView.northSky = is_N_Hemisphere;
    		break;
    	case 1:	// North Fix
    	default:
    		chartView.northSky = true;
    		break;
    	case 2: // South Fix
    		chartView.northSky = false;
    		break;
    	}
    }
    
    
	/**
	 * Uses the network provider only, with updates at most every 60,000 ms or 1,000 m; without
	 * permission it returns and locationRequested keeps its value.
	 */
	@SuppressWarnings("deprecation")
	public void startLocationUpdates() {
		locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
		if (locationManager != null) {
			try {
	            if( PermissionUtils.checkSelfPermission(this,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
	                return;
	            }
		        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000, 1000, locationListener );
		        locationRequested = true;
			}
			catch(Exception e) {
				e.printStackTrace();
		        Toast.makeText(this, "例外が発生、位置情報のPermissionを許可していますか？", Toast.LENGTH_LONG).show();
	        	locationRequested = false;
			}
		}
	}

	/**
	 * StartUp and ShowDialog act as one-shot flags: they are reset to false as soon as they are
	 * read true, so only the next launch sees them.
	 */
	private void loadStartUpPreferences() {
		SharedPreferences pref = getSharedPreferences("StarBookGLStartUp", 0);
		startUp = pref.getBoolean("StartUp", false);
		showDialog = pref.getBoolean("ShowDialog", false);
		if( startUp == true ) {
			pref = getSharedPreferences("StarBookGLStartUp", 0);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("StartUp", false);
			editor.putBoolean("ShowDialog", false);
			editor.commit();
		}
	}

	/**
	 * Null is ignored. The zone check compares longitude with the zone's central meridian, hours
	 * times 15: zone 9 gives 135, so 139.7 differs by 4.7 and is no mismatch, while 100 differs by
	 * 35 and is flagged.
	 */
	private void handleLocation(Location location) {
		if( location != null ) {
			latitude = (float)(location.getLatitude());
			longitude = (float)(location.getLongitude());	// 東経
			waitingForLocation = false;
			if( ++locationUpdates > 10) locationUpdates = 10;
			float altitude = (float)location.getAltitude();
			// Built from latitude, longitude, altitude in metres and the current time in
			// milliseconds, so declination follows each fix.
			geomagneticField = new GeomagneticField(
	                latitude,
	                longitude,
	                altitude,
	                new Date().getTime());

			timeZoneHours = getTimeZoneOffset();
			if( Math.abs(longitude-timeZoneHours * 180f / 12f) > 20f ) {
				timeZoneMismatch = true;
				onPermissionStateChanged(true);
		    }
		    else {
				timeZoneMismatch = false;
				onPermissionStateChanged(true);
		    }
			chartView.setObserverLocation(timeZoneHours,latitude, longitude);
			updateDisplayMode();
		}        		
	}

		
	/**
	 * Each tick updates the clock once per minute, runs the first sky sync after loading, counts
	 * down to applyChartState, eases the view angles, flushes a pending redraw and periodically
	 * recomputes the sky.
	 */
	private void postClockUpdate() {
	    runOnUiThread( new java.lang.Runnable() {
	        public void run() {
	    		Calendar calendar = getCalendar();
				int minute = calendar.get(Calendar.MINUTE);
	    		if( lastMinute != minute) {
			        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
			        clockText.setText(df.format(calendar.getTime()));
	    			lastMinute = minute;
	    		}
	    		if( timeSyncPending ) {
	    			// The first computeSky waits until the chart reports loading stage 100, so it
	    			// never runs on a chart that is still loading.
	    			if( chartView.loadingStage == 100 ) {
		    	    	chartView.computeSky(getCalendar(), true);
	    				timeSyncPending = false;
	    		        nightCountdown = 10;
	    			}
	    		}
		        if( nightCountdown > 0 ) {
		            nightCountdown--;
		            if( nightCountdown == 0 ) {
		                applyChartState();
		                setStatusVisibility(true);
		                if( chartView.nightMode && (startUpMode)) {
		                	if( englishLocale ) {
						        Toast.makeText(ReticleVwGL.this, "The device failed to change the Slide Bar for the night vision mode.", Toast.LENGTH_LONG).show();
		                	} else {
						        Toast.makeText(ReticleVwGL.this, "シークバーをナイトビジョンモードに出来ませんでした", Toast.LENGTH_LONG).show();
		                	}
		                }
		            }
		        }

	    		if( --pendingState < 0) {
	    			pendingState = -1;
		    		if( animating || rotating) {
		    			float azimuth = sensorAzimuth;
		    	        // Unwraps across north before easing: with sensor 5 and target 355 the
		    	        // target becomes -5, then moves one eighth of the gap to -3.75 instead of
		    	        // swinging the long way round.
		    	        if( azimuth - targetAzimuth > 300f ) {
		    	        	targetAzimuth += 360f;
		    	        }
		    	        else if( targetAzimuth - azimuth > 300f ) {
		    	        	targetAzimuth -= 360f;
		    	        }
		    	        targetAzimuth = targetAzimuth + (azimuth - targetAzimuth)/8f;
		    	        targetTilt = targetTilt + (tilt - targetTilt)/8f;
		    	    	chartView.adjustViewAngles(targetAzimuth, targetTilt);
		    			chartView.requestRedraw();
		    			// Converging within 0.01 degrees on both angles stops the animation and
		    			// pauses easing for 16 ticks.
		    			if( Math.abs(azimuth - targetAzimuth) < 0.01f && Math.abs(tilt - targetTilt) < 0.01f ) {
		    				animating = false;
		    	        	pendingState = 16;
		    				rotating = false;
		    			}
		    		}
	    		}
	    	    if( redrawPending ) {
	    	    	redrawPending = false;
	    			chartView.requestRedraw();
	    		}
	    		// The periodic recompute is skipped while chartView.dirty is set, which a
	    		// touch-down clears.
	    		if( ++frameCounter > frameThreshold )	 frameCounter = 0;
	    		if( frameCounter == 0 ) {
	    			if( !chartView.dirty ) {
				    	final Calendar cal = getCalendar();
						chartView.computeSky(cal, true);
						chartView.updateSkyTime(cal,true);
	    			}
	    		}
    			if( chartView.dirty) {
    			}
	        }
	    });    
	}
	
	/**
	 * Cancelled or failed results change nothing; 1003 is the world map and 1002 is settings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK ) {
			switch(requestCode) {
			case 1003:	// World map location
				latitude = data.getFloatExtra("Latitude", latitude);
				longitude = data.getFloatExtra("Longitude", longitude);
				timeZoneHours = data.getFloatExtra("TimeZone", timeZoneHours);
				// getStringExtra returns null when the map screen sends no name, and that null is
				// then saved.
				locationName = data.getStringExtra("LocName");
				// the start-up check asks for the place only while "Latitude" is unset
				getSharedPreferences("StarBookGLStartUp", 0).edit().putFloat("Latitude", latitude).commit();
				chartView.setObserverLocation(timeZoneHours, latitude, longitude);
				updateDisplayMode();
				break;
			case 1002:	// Settings
				// Missing extras reset night mode to off and ansView to automatic.
				chartView.nightMode = data.getBooleanExtra("NightVision", false);
				ansView = data.getIntExtra("ANSView", 0);
				boolean fromSettings = data.getBooleanExtra("Rotate", false);
				updateDisplayMode();
			    updateNightModeUi(true);
			}
		}
	}
	/**
	 * Each event stores its vector, then every event, a gyroscope one included, recomputes
	 * orientation from the last accelerometer and magnetometer values; if getRotationMatrix fails
	 * the event is dropped.
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
    {
        int type = event.sensor.getType();
    	switch(type) {
    	case Sensor.TYPE_ACCELEROMETER:
    		accelValues = event.values.clone();
    		break;
    	case Sensor.TYPE_MAGNETIC_FIELD:
    		magnetValues = event.values.clone();
    		break;
    	default:
    		break;
    	}

    	
        float[] matrixR = new float[16];
        float[] matrixI = new float[16];
        float[] matrixRemapped = new float[16];
		float[] matrixValues = new float[3];
    	
		
    	
        if( accelValues != null && magnetValues != null) {
            if( !SensorManager.getRotationMatrix(matrixR, matrixI, accelValues, magnetValues)) return;
    		int orientation = getResources().getConfiguration().orientation;
    		portrait = (orientation == Configuration.ORIENTATION_PORTRAIT)? true : false;
        	// Rotation 1 and 3 are the 90 and 270 degree display rotations, so reverseOrientation
        	// is set when the configured orientation disagrees with the display's rotation from
        	// its natural orientation.
        	int  rotation = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        	reverseOrientation = (portrait && (rotation == 1 || rotation == 3))? true : false;
			if(!portrait && (rotation == 0 || rotation == 2)) reverseOrientation = true;
        	// Portrait and reversed devices remap with (Y, Z); normal landscape uses (Z, Y).
        	if( !reverseOrientation ) {
        		if( portrait ) {
    	        	SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_Y, SensorManager.AXIS_Z, matrixRemapped);                		
        		} else {
    	        	SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_Z, SensorManager.AXIS_Y, matrixRemapped);
        		}
        	} else {
	        	SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_Y, SensorManager.AXIS_Z, matrixRemapped);
        	}
            SensorManager.getOrientation(matrixRemapped, matrixValues);
            double pitchAngle;
            if(portrait) {
            	// Turns the heading back by 90 degrees and wraps it: 30 becomes 300, and -30
            	// becomes 240.
            	float azimuth = (float)Math.toDegrees(matrixValues[0]);
            	if( azimuth >= 0) {
            		azimuth -= 90;
            		if( azimuth < 0) azimuth += 360;
            	} else {
            		azimuth = (float)Math.toDegrees(matrixValues[0]) + 180 + 90;
            	}
                azimuthAngle = azimuth;
                altitudeAngle = Math.toDegrees(matrixValues[2]);
                pitchAngle = Math.toDegrees(matrixValues[1]);
            } else { //Landscape
                if( reverseOrientation ) {
                	altitudeAngle = Math.toDegrees(matrixValues[2]);
                } else {
                	altitudeAngle = -Math.toDegrees(matrixValues[2]);
                }
                boolean upside = false;
                // A roll past the vertical folds back and marks the device upside down: 120
                // becomes 60 and -120 becomes -60, and upside later adds 180 to the azimuth and
                // keeps the raw pitch sign.
                if( Math.abs(altitudeAngle) > 90 ) {
                	if( altitudeAngle >= 0 ) {
                		altitudeAngle = 180 - altitudeAngle;
                	}
                	else {
                		altitudeAngle = -180 - altitudeAngle;
                	}
                	upside = true;
                }
                
                // Maps the heading into [0, 360), then adds 90 and, when reversed, another 180,
                // wrapping after each step.
                azimuthAngle = (matrixValues[0] >= 0)? (float)Math.toDegrees(matrixValues[0]) : (float)Math.toDegrees(matrixValues[0])+360f;
                azimuthAngle +=90d;
                if( reverseOrientation) {
                	azimuthAngle += 180d;
                	if( azimuthAngle >=360) {
                		azimuthAngle -= 360d;
                	}
                }
                if( azimuthAngle >= 360) {
                	azimuthAngle -= 360;
                }
                if( upside ) {
                	azimuthAngle += 180;
                	if( azimuthAngle >=360 ) {
                		azimuthAngle -= 360;
                	}
                }
                
                if( upside) {
                	pitchAngle = Math.toDegrees(matrixValues[1]);
                } else {
                	pitchAngle = -Math.toDegrees(matrixValues[1]);
                }
            }
            // Subtracting declination turns the magnetic heading into a true one: 3 minus an east
            // declination of 7.5 is -4.5, which wraps to 355.5.
            if( geomagneticField != null ) {
            	float declination = geomagneticField.getDeclination();
            	azimuthAngle = azimuthAngle - declination;  
            	if( azimuthAngle < 0 ) {
            		azimuthAngle += 360d;
            	}
            	if( azimuthAngle >= 360 ) {
            		azimuthAngle -= 360;
            	}
                
            }
	        if( ++sensorSkip > 0) {
	        	sensorSkip = 0;
	        	// Average the last 8 readings to smooth the view offset
	        	if( historyIndex < 0) {
	        		// The first reading fills all eight slots, so the average starts at the real
	        		// pitch instead of rising from zero.
	        		for(int i = 0; i < 8; i++) {
	        	        pitchHistory[i] = pitchAngle;
	        	    }
	        		historyIndex = 0;
	        	}
	    		pitchHistory[historyIndex] = pitchAngle;
		        if( ++historyIndex >= 8 ) historyIndex = 0;
		        double pitchSum = 0d;
		        for(int i = 0; i < 8; i++) {
		            pitchSum += pitchHistory[i];
		        }
		        // The mean of the eight slots becomes the chart's vertical view offset.
		        chartView.viewOffset = (float)pitchSum / 8f;
            	// The raw pitch is compared but the averaged value is stored, so redraws fire only
            	// when a new reading strays more than 0.2 degrees from the smoothed one.
            	if(  Math.abs(lastPitch-pitchAngle) > 0.2 ) {
	                redrawPending = true;
	                lastPitch = chartView.viewOffset;
            	}
	        }
	        
            // Only locked input follows the sensors. 450 minus the azimuth, wrapped, turns it into
            // 90 minus the azimuth: 30 becomes 60, and 350 becomes 100. The change must exceed 1.2
            // degrees, or 0.6 above zoom 3, before animation starts.
            if(chartView.inputLocked) {
            	float azimuth = 450f - (float)azimuthAngle;
            	if( azimuth >= 360f) azimuth = (azimuth - 360f);
            	float angle = 1.2f;
            	if( zoomScale > 3f )	angle = 0.6f;
            	if( Math.abs(sensorAzimuth - azimuth) > angle || Math.abs(tilt - altitudeAngle) > angle ) {
            		sensorAzimuth = azimuth;
            		tilt = (float)altitudeAngle;
            		animating = true;
            	}
            }	        
        }
    }
	

	/**
	 * A touch-down clears the chart's dirty flag when input is not locked; the scale detector sees
	 * every event, and the gesture detector only sees events while no pinch is in progress.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	if(!chartView.inputLocked) {
    	    long now = Calendar.getInstance().getTimeInMillis();
    	    if( event.getAction() == MotionEvent.ACTION_UP) {
    	    	long lastFrame = chartView.lastFrameTime;
        	} else if( event.getAction() == MotionEvent.ACTION_DOWN) {
        		chartView.dirty = false;
        	}
    	}
    	scaleDetector.onTouchEvent(event);
		if( touchMode == TOUCH_NONE)  gestureDetector.onTouchEvent(event);		        

    	return false;
    }
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Rebuilt on each focus change, when overlayImage has been laid out and its size is known.
	    updateReticleBitmap(viewWidth, overlayImage.getWidth());
	}
}
