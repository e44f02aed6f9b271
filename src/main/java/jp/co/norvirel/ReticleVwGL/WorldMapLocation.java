/*
 * Lets the user pick an observing position by dragging a red marker across a world map and set a
 * time zone, then returns latitude, longitude, time zone and name to the calling activity as an
 * intent result. onCreate reads the starting values from the intent, loads the saved-location list
 * from the "StarBookLocation" preferences and scales the map, and onWindowFocusChanged records the
 * map size and draws the first marker. Touch moves compute a pending drag position, which a 50 ms
 * timer (started in onResume, cancelled in onPause) turns into a throttled redraw on the UI
 * thread. The set-location button checks the time zone against the longitude before saving the
 * list and finishing.
 */
package jp.co.norvirel.ReticleVwGL;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class WorldMapLocation extends Activity
{
	// The buttons and fields to accept user inputs.
	public Button closeButton;
	public Button setLocationButton;
	public Button decrementButton;
	public Button incrementButton;
	public EditText timezoneInput;

	public TextView timezoneLabel;

	// Initial values set by the constructor.
	public float latitude = 0;
	public float longitude = 0;
	public float timeZone = 0;
	public String locName= "";
	public boolean englishMode = false;

	public boolean isTablet;
	public boolean portrait = false;

	/**
	 * Tolerance in degrees that saveAndFinish uses to decide that the current position is the
	 * selected saved location.
	 */
	public final float epsilon = 1.0e-5f;

	// The elements of the saved location information.
	public class SavedLocation
	{
		public float latitude;
		public float longitude;
		public float timeZone;
		public float zoom;
		public String name;

		public SavedLocation(float lat, float lng, float tz, float zm, String n)
		{
			latitude = lat;
			longitude = lng;
			timeZone = tz;
			zoom = zm;
			name = n;
		}
	}

	// The saved location information (list of 'SavedLocation' structures.)
	public ArrayList<WorldMapLocation.SavedLocation>	savedLocations = new ArrayList<WorldMapLocation.SavedLocation>();
	/**
	 * Index into savedLocations, or -1 for none; loadSavedLocations resets it to -1 when the
	 * stored index is out of range.
	 */
	public int selectedLocation = -1;

	public Bitmap mapBitmap = null;
	public Bitmap overlayBitmap = null;
	/**
	 * Size of the scaled map, set only in onWindowFocusChanged; drawLocationMarker sizes its
	 * overlay from it.
	 */
	public int mapWidth, mapHeight;
	/**
	 * Position under the finger during a drag, shown by the next redraw and copied to latitude and
	 * longitude on touch release.
	 */
	public float dragLatitude = 0;
	public float dragLongitude = 0;
	public float touchDownX = -1, touchDownY = -1;
	public int dispWidth = 480;
	public int dispHeight = 320;

	/**
	 * Set by a touch move and cleared when the timer draws; while it is set, further moves are
	 * ignored, so at most one drag position waits to be drawn.
	 */
	public boolean redrawPending = false;
	/**
	 * Timer ticks left before a pending drag may be drawn; it is set to 3 after each draw, so with
	 * the 50 ms tick redraws are at least 150 ms apart.
	 */
	public int frameCountdown = 0;
	public Timer updateTimer;


	/***
	 * Load the stored location list from the shared preference storage.
	 */
	public final void loadSavedLocations()
	{
		int nLocation, i;

		try
		{
			SharedPreferences prefs = getSharedPreferences("StarBookLocation", 0);
			WorldMapLocation.SavedLocation elem;

			savedLocations.clear();

			// Keys run from 1 to nLocation; an entry whose zoom is missing (default -1) or not
			// positive is skipped, so list indices can be lower than the stored key numbers.
			nLocation = prefs.getInt("nLocation", 0);

			for (i = 1; i <= nLocation; i++)
			{
				float latitude = prefs.getFloat("Latitude" + i, 0.0f);
				float longitude = prefs.getFloat("Longitude" + i, 0.0f);
				float timeZone = prefs.getFloat("TimeZone" + i, 0.0f);
				float zoom = prefs.getFloat("LatLngZoom" + i, -1.0f);
				String locationName = prefs.getString("LocationName" + i, "---");

				if (zoom > 0)
				{
					elem = new SavedLocation(latitude, longitude, timeZone, zoom, locationName);
					savedLocations.add(elem);
				}
			}

			// Get the index of the saved location being selected.
			selectedLocation= prefs.getInt("SelLocation", -1);
			if (selectedLocation >= savedLocations.size())
				selectedLocation = -1;
		}
		catch (Exception e)
		{
			// A failed preference read clears only the selection; entries added before the failure
			// stay in the list.
			selectedLocation = -1;
		}
	}

	/***
	 * Save the (updated) data of the locations.
	 */
	public final void saveLocations(boolean isCurIncluded)
	{
		int index;

		SharedPreferences prefs = getSharedPreferences("StarBookLocation", 0);
		SharedPreferences.Editor ed = prefs.edit();

		// The list is rewritten as keys 1..n in list order under the current count, so loading
		// reads back exactly these entries.
		ed.putInt("nLocation", savedLocations.size());
		index = 1;
		for (WorldMapLocation.SavedLocation elem : savedLocations)
		{
			ed.putFloat("Latitude" + index, elem.latitude);
			ed.putFloat("Longitude" + index, elem.longitude);
			ed.putFloat("TimeZone" + index, elem.timeZone);
			ed.putFloat("LatLngZoom" + index, elem.zoom);
			ed.putString("LocationName" + index, elem.name);
			index++;
		}

		// The selection index is written only when the caller asks for it; otherwise the stored
		// selection is kept.
		if (isCurIncluded)
		{
			ed.putInt("SelLocation", selectedLocation);
		}

		ed.commit();
	}

	/***
	 * Save the stored location list and return back to the issuing activity.
	 */
	public final void saveAndFinish()
	{
		// Update the time zone of the selected location, if it matches the current position, with the time zone specified by the user.
		timeZone = Float.parseFloat(timezoneInput.getText().toString());
		// When the selected saved entry lies within epsilon of the current position, the entered
		// time zone is stored into that entry so saveLocations persists it; a position dragged
		// elsewhere leaves the list unchanged.
		if (selectedLocation >= 0)
		{
			SavedLocation elem = savedLocations.get(selectedLocation);
			if (Math.abs(elem.latitude - latitude) < epsilon && Math.abs(elem.longitude - longitude) < epsilon)
			{
				if (timeZone != elem.timeZone)
				{
					elem.timeZone = timeZone;
				}
				latitude = elem.latitude;
				longitude = elem.longitude;
				timeZone = elem.timeZone;
				locName = elem.name;
			}
		}

		// The result is set before finish so the caller receives it; saving with true also stores
		// the selected index.
		sendResult();
		saveLocations(true);
		this.finish();
	}

	/***
	 * Set the result to be returned to the issuing activity.
	 */
	public final boolean sendResult() {

		// Always reports RESULT_OK with the current fields; the true return lets callers chain
		// finish().
		Intent ret = new Intent();

		ret.putExtra("Latitude", this.latitude);
		ret.putExtra("Longitude", this.longitude);
		ret.putExtra("TimeZone", this.timeZone);
		ret.putExtra("LocName", this.locName);
		setResult(RESULT_OK, ret);

		return true;
	}

	// Adjust the time zone value by +1 or -1, constrict to between -12 and 12.
	public final void adjustTimeZone(int delta)
	{
		float value;

		// Example: timeZone 11.5 with delta +1 gives 12.5, clamped to 12; the field is then
		// rewritten so applyTimeZoneInput reads the adjusted value.
		value = this.timeZone + delta;
		if (value < -12)
			value = -12;
		if (value > 12)
			value = 12;
		this.timeZone = value;
		timezoneInput.setText(String.valueOf(this.timeZone));
	}

	// Stop the redraw timer when the activity is paused.
	@Override
	public void onPause()
	{
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume creates a new one.
		updateTimer.cancel();
	}

	// Restart the redraw timer when the activity is resumed.
	@Override
	public void onResume()
	{
		super.onResume();
		updateTimer = new Timer("StarChartUpdate");
		// Ticks every 50 ms after a first 50 ms delay; each tick only posts scheduleRedraw's work
		// to the UI thread.
		updateTimer.scheduleAtFixedRate(
				new TimerTask() {
					public void run() {
						scheduleRedraw();
					}},
				50, 50 );
	}

	// Process screen touch event.
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean actionProcessed = true;

		switch (e.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Moves are measured from this point and added to the committed position, so each
				// gesture continues from where the last one ended.
				touchDownX = e.getX();
				touchDownY = e.getY();
				dragLatitude = latitude;
				dragLongitude = longitude;
				break;
			case MotionEvent.ACTION_UP:
				// Commits the last drag position computed by a move.
				latitude = dragLatitude;
				longitude = dragLongitude;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!redrawPending)
				{
					// Dragging across the full display height changes latitude by 200 degrees, and
					// across the full width changes longitude by 200 degrees. Example: dispHeight
					// 320 and the finger moved up 32 px gives deltaY 32 and adds 20 degrees.
					float deltaX = -(touchDownX - e.getX());
					float deltaY = touchDownY - e.getY();
					dragLatitude = latitude + deltaY / dispHeight * 200.0f;
					// Latitude is clamped to -60..80 degrees; longitude is wrapped once into
					// -180..180, so 170 plus 20 becomes -170.
					if (dragLatitude < -60.0f) dragLatitude = -60.0f;
					if (dragLatitude > 80.0f) dragLatitude = 80.0f;
					dragLongitude = longitude + deltaX / dispWidth * 200.0f;
					if (dragLongitude < -180.0f) dragLongitude += 360.0f;
					if (dragLongitude >= 180.0f) dragLongitude -= 360.0f;
					// Further moves are ignored until the timer draws this position.
					redrawPending = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Do nothing.
				break;
			default:
				actionProcessed = false;
				break;
		}

		return actionProcessed;
	}

	/**
	 * Called on the timer thread; the work runs on the UI thread, where the views and shared drag
	 * fields are touched. A pending position is drawn once frameCountdown reaches zero, so the
	 * first drag after start draws on the next tick because the countdown starts at 0.
	 */
	public final void scheduleRedraw()
	{
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (redrawPending)
				{
					frameCountdown--;
					if (frameCountdown <= 0)
					{
						redrawPending = false;
						drawLocationMarker(dragLatitude, dragLongitude);
						frameCountdown = 3;
					}
				}
			}
		});
	}

	/***
	 * Process onCreate() event. Show the current location according to the values
	 * given by the instantiating intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Remove the software input panel when the activity entered.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Get the intent data passed in from the issuing activity.
		Intent starIntent = getIntent();
		// Missing extras fall back to the defaults given here; the display size defaults to
		// 480x320.
		englishMode = starIntent.getBooleanExtra("EnglishMode", true);
		latitude = starIntent.getFloatExtra("Latitude", 51.09f);
		longitude = starIntent.getFloatExtra("Longitude", 0.0f);
		timeZone = starIntent.getFloatExtra("TimeZone", 0);
		dispWidth = starIntent.getIntExtra("DispWidth", dispWidth);
		dispHeight = starIntent.getIntExtra("DispHeight", dispHeight);
		isTablet = starIntent.getBooleanExtra("Tablet", false);

		// Determine if the caller is a tablet and set appropriate layout, either portrait or landscape.
		Configuration config = getResources().getConfiguration();
		// The tablet layout is chosen only in portrait; landscape uses one layout for both.
		portrait = (config.orientation == Configuration.ORIENTATION_PORTRAIT);

		if (portrait)
		{
			if (isTablet)
				setContentView(R.layout.world_map_location_port_tablet);
			else
				setContentView(R.layout.world_map_location_port);
		}
		else
			setContentView(R.layout.world_map_location);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle(R.string.place_settings);

		// Get the stored data of the registered locations.
		loadSavedLocations();

		// Define the onClick() handler to process the close button click and return to the caller.
		closeButton = (Button)findViewById(R.id.button7);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		closeButton.setText(getResources().getString(R.string.action_close));

		// Check the entered time zone against the longitude and return to the issuer.
		setLocationButton = (Button)findViewById(R.id.button1);
		setLocationButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				applyTimeZoneInput();
			}
		});
		setLocationButton.setText(getResources().getString(R.string.set_location));

		timezoneLabel = (TextView)findViewById(R.id.textView1);
		timezoneLabel.setText(getResources().getString(R.string.timezone));

		// Define the behavior when the 'Enter' key is pressed on the input field.
		timezoneInput = (EditText)findViewById(R.id.editText1);
		timezoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Acts only on the Enter key release but returns true for both press and release
				// so the key is consumed; other editor actions return false.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				{
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

						try
						{
							// A valid value only updates timeZone; nothing is saved or returned
							// until the set-location button, a menu item or the back key.
							float val = Float.parseFloat(view.getText().toString());
							if (val >= -12 && val <= 12)
								timeZone = val;
							else
								Toast.makeText(WorldMapLocation.this, R.string.err_value_of_timezone, Toast.LENGTH_SHORT).show();
						} catch (Exception e)
						{
							Toast.makeText(WorldMapLocation.this, R.string.err_value_of_timezone, Toast.LENGTH_SHORT).show();
						}
					}
					return (true);
				}
				return (false);
			}
		});

		// Set the current time zone (learned from intent) to the input field.
		timezoneInput.setText(String.valueOf(timeZone));
		timezoneInput.clearFocus();

		// Create buttons to increment or decrement the time zone.
		decrementButton = (Button)findViewById(R.id.button2);
		decrementButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				adjustTimeZone(-1);
			}
		});

		incrementButton = (Button)findViewById(R.id.button3);
		incrementButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				adjustTimeZone(+1);
			}
		});

		// Load the world map bitmap according to the device resolution (tablet or smartphone).
		Resources res = this.getResources();
		// The map is scaled so its width is 95% of the shorter display side. Example: disp 320 and
		// a 1000 px wide bitmap give scale 0.304 and a 304 px wide map, with the height scaled the
		// same.
		float disp = dispWidth < dispHeight ? dispWidth : dispHeight;

		if (isTablet)
			mapBitmap = BitmapFactory.decodeResource(res, R.drawable.worldmap_2);
		else
			mapBitmap = BitmapFactory.decodeResource(res, R.drawable.worldmap_2s);

		mapBitmap = scaleBitmap(mapBitmap, 0, disp * 0.95f / mapBitmap.getWidth());
	}

	/***
	 * Process onWindowFocusChanged() event.
	 * @param hasFocus - true to get the input focus to the activity
	 */

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		// The marker is drawn here on every focus change because drawLocationMarker needs mapWidth
		// and mapHeight set.
		mapWidth = mapBitmap.getWidth();
		mapHeight = mapBitmap.getHeight();
		drawLocationMarker(latitude, longitude);
	}

	/***
	 * Process onCreateOptionMenu() event.
	 * @param menu - Information of the created menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.starbookgl_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/***
	 * Process onOptionItemSelected() event. Handle action bar item clicks here.
	 *
	 * @param item - Information regarding how the menu item is selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Home and the menu close item return the current values without saving the location list.
		if (id == android.R.id.home) {
			if (sendResult())
				finish();
		}
		else if (id == R.id.action_close) {
			if (sendResult())
				finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/***
	 * Process onKeyDown() event. When the back key is pressed, return the result to the issuing activity.
	 * @param keyCode - The key code that is pushed.
	 * @param event - Key event information the key is pushed.
	 * @return true when the event is processed within this function, otherwise false
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyProcessed = false;

		switch(keyCode)
		{
			// Back also returns the current values without saving the list and reports the key as
			// handled; other keys return false.
			case KeyEvent.KEYCODE_BACK:
				if (sendResult())
					finish();
				keyProcessed = true;
				break;
		}

		return keyProcessed;
	}

	public final void applyTimeZoneInput()
	{
		try
		{
			float val = Float.parseFloat(timezoneInput.getText().toString());
			if (val >= -12 && val <= 12)
			{
				// The zone is compared at 15 degrees of longitude per hour and accepted within 25
				// degrees. Example: 9 hours gives 135, so longitude 139.7 differs by 4.7 and saves
				// at once, while 0 hours at that longitude opens the mismatch dialog.
				if (Math.abs(longitude - (val* 180.0f/ 12.0f)) < 25.0)
					saveAndFinish();
				else
					showMismatchDialog();
			}
			else
				Toast.makeText(WorldMapLocation.this, R.string.err_value_of_timezone, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			Toast.makeText(WorldMapLocation.this, R.string.err_value_of_timezone, Toast.LENGTH_SHORT).show();
		}
	}


	public final void showMismatchDialog()
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);

		// Dialog text is English or Japanese depending on englishMode; OK saves and finishes as if
		// the check had passed, while Cancel or dismissing it leaves the screen open.
		if (englishMode)
		{
			dlg.setTitle("The entered time zone is not in accord with the longitude.");
			dlg.setMessage("Do you leave the time zone as it is and move to the star chart?");
		}
		else
		{
			dlg.setTitle("タイムゾーンが経度にあっていません");
			dlg.setMessage("このまま星図画面に戻りますか?");
		}

		dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				saveAndFinish();
			}
		});

		dlg.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// do nothing.
			}
		});
		dlg.setCancelable(true);
		AlertDialog d = dlg.create();
		d.show();
	}

	public Bitmap scaleBitmap(Bitmap src, float deg, float scale)
	{
		// Output size depends only on scale: 1000x500 at 0.304 gives 304x152. deg is treated as
		// radians and rotates the image about the source centre before scaling; the caller here
		// passes 0.
		Bitmap bmp = Bitmap.createBitmap(
			(int)(src.getWidth() * scale), 
			(int)(src.getHeight() * scale), 
			Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		Matrix mtx = new Matrix();
		float pivX = src.getWidth() / 2;
		float pivY = src.getHeight() / 2;
		mtx.preRotate((float)Math.toDegrees(deg), pivX, pivY);
		mtx.postScale(scale, scale);
		canvas.drawBitmap(src, mtx, paint);
		return bmp;
	}

	public final void drawLocationMarker(float lat, float lng)
	{
		final double AZ_CENTER = 46.2;
		final float POINTER_RADIUS = 3.0f;
		final float POINTER_SIZE = 25.0f;

		Paint mPaint = new Paint();
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);

		// The previous overlay is recycled before a new one replaces it in the ImageView, so only
		// one overlay stays allocated.
		if (overlayBitmap != null)
			overlayBitmap.recycle();
		overlayBitmap = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(overlayBitmap);
		canvas.drawBitmap(mapBitmap, 0, 0, mPaint);

		// Positions are computed in a 500 by 270 reference frame and scaled to the actual map size
		// by xScale and yScale.
		double xScale = mapWidth / 500.0;
		double yScale = (double)mapHeight / 270;

		int lx, ly;

		// Convert the longitude and latitude into the pixel position on the world map.
		lx =(int) (250.0 * xScale * (lng / 180.0) + 42.0 * xScale);
		// Latitude goes through a tangent curve: lat 0 gives 171*yScale, i.e. 171 on a 270 px high
		// map, and positive latitudes move up. The inner cast truncates the offset before the
		// subtraction.
		ly =(int)(yScale * 171.0 - (int)(119.0 * yScale * 3.3 / 5.0 / Math.tan(Math.toRadians(AZ_CENTER)) * Math.tan(Math.toRadians(lat * 3.3/5.0)) * 5.0/3.3));
		if (lx < 0)
		{
			lx += 500 * xScale;
		}

		// The marker is a dot of radius 3 with a cross 50 px wide and tall, all drawn with the red
		// paint.
		canvas.drawCircle(lx, ly, POINTER_RADIUS, mPaint);
		canvas.drawLine(lx - POINTER_SIZE, ly, lx + POINTER_SIZE, ly, mPaint);
		canvas.drawLine(lx, ly - POINTER_SIZE, lx, ly + POINTER_SIZE, mPaint);

		ImageView mapView = (ImageView)findViewById(R.id.imageView1);
		mapView.setImageBitmap(overlayBitmap);
	}
}
