/*
 * Keeps the score of a two-sided game. Each side's points are added to a running total, shown as a
 * column of entries plus a grand total, written to small private files after every step and read
 * back on start. Points come in through two digit-only fields with a record button, or through an
 * on-screen keypad with one button per side; a toggle swaps the two layouts and keeps the choice
 * in shared preferences. Entries within DEALER_WAIT_TIME of each other count as one hand and may
 * be merged, while a later entry moves the dealer marker and logs it so undo can reverse it.
 * Totals are spoken from raw audio clips, and a game ends once a side passes 151.
 */
package com.quaroVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All game state lives in fields of this activity. It is read and written from the UI thread and
 * also from the timer and announcement threads started below.
 */
public class quaroVel extends Activity implements View.OnClickListener, SensorEventListener {

	// * Layouts and sound stuff
	Button recordButton;
	Button lanaButton;
	Button nine;
	Button six;
	Button lahumButton;
	Button backspace;
	Button one;
	Button three;
	Button clear;
	Button eight;
	Button four;
	Button two;
	Button seven;
	Button zero;
	Button five;
	/**
	 * Digit-only fields of the list layout. The record button reads both, and the watchers added
	 * in onCreate roll back any edit that brings in a non-digit.
	 */
	EditText lahumEditText;
	EditText lanaEditText;
	Button cancelButton;
	Button kabbotButton;
	Button emptyButton;
	/**
	 * Keypad buffer: digit buttons append to it, backspace drops its last character, and the two
	 * side buttons parse it and clear it.
	 */
	EditText input;
	ImageButton sound;
	ImageButton dealerButton;
	ImageButton ChangeViewButton;
	RelativeLayout listView;
	RelativeLayout keyboardView;
	MediaPlayer mp;
	TextView grandTotalLana;
	TextView grandTotalLahum;
	TextView lanaDetails;
	TextView lahumDetails;
	ScrollView scroll;
	MenuItem item;
	TextView lanaLahumHeader;
	ImageButton announce;
	/**
	 * Four parallel snapshot lists. Entry i holds the details text and grand total after the i-th
	 * saved step, and undo reads entry counter-1, so saveHistory, getScore and clearData keep
	 * their size in step with counter.
	 */
	List lanaDetailsHistory;
	List lahumDetailsHistory;
	List grandTotalLanaHistory;
	List grandTotalLahumHistory;
	ImageButton keepLight;
	/**
	 * Number of saved snapshots. Zero means nothing is recorded yet; the value gates the undo and
	 * edit menu items and the cancel button.
	 */
	int counter;
	TextView dealerHistoryText;
	TextView warning;
	Thread t;
	PowerManager pm;
	Context thisContext;

	// * Calculations stuff
	String totalLana;
	String totalLahum;
	/**
	 * Dealer marker code, one of "d", "r", "u" or "l". changeDealer steps it d, r, u, l and back
	 * to d; reChangeDealer steps it the other way.
	 */
	String whoDealer;
	/**
	 * True while the record button subtracts instead of adds. The edit menu item sets it and
	 * resetButtons clears it.
	 */
	boolean editFlag;
	boolean reminded;
	boolean lanaMinusFlag;
	boolean lahumMinusFlag;
	boolean soundOn;
	boolean lightOn;
	boolean lhmThreadStarted;
	boolean lnaThreadStarted;
	boolean announced;
	/**
	 * True while a new entry for that side may be merged into its previous entry. The combinable
	 * threads set it for DEALER_WAIT_TIME, and both those threads and the UI thread read it.
	 */
	boolean lnaCombine;
	boolean lhmCombine;
	/** Counts new games; a combinable thread started before the current game stops at once. */
	int game;
	/**
	 * Time in milliseconds of the last entry by either side. An entry more than DEALER_WAIT_TIME
	 * later starts a new hand and moves the dealer; zero makes the next entry count as a new hand.
	 */
	long oneOfThemClicked;
	/**
	 * Time of the last keypad entry for each side. A repeat entry for the same side inside
	 * DEALER_WAIT_TIME is offered for merging.
	 */
	long lhmClicked;
	long lnaClicked;
	long DEALER_WAIT_TIME;
	long TIMEOUT;

	// * History stuff
	String STRING;
	/**
	 * Dealer log with one character per recorded step: "1" when that step moved the dealer and
	 * undo must move it back, "0" otherwise. reChangeDealer pops the last character.
	 */
	String changeDealerHistory;
	String FILENAME;

	// * Error reporting stuff
	ErrorReporter reporter;

	// * Background stuff
	Thread announceThread;

	// * Wake lock
	private PowerManager.WakeLock wl;

	// * Shake Stuff
	private SensorManager mSensorManager;
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity
	/**
	 * Time of the last shake-triggered announcement; starting at -1 lets the very first shake
	 * clear the four-second gap.
	 */
	private long lastUpdate = -1;
	
	private SlidingDrawer sd;

	/**
	 * Shake detector. It tracks the magnitude of the acceleration vector and feeds each change
	 * into a decaying sum; when that sum tops 6 and the last trigger is over four seconds old, it
	 * reads the score aloud. Example: at rest the magnitude stays near 9.81, so mAccel decays
	 * toward 0; a jolt to 17 gives a delta of 7.19, mAccel becomes about 7.19, and the check
	 * fires.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Length of the acceleration vector, so the result does not depend on how the phone is
			// held.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Each event keeps 90% of the previous sum and adds the new change, so steady gravity
			// fades out and only quick changes build up.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			long curTime = System.currentTimeMillis();
			// only allow one update every 4 seconds.
			if (((mAccel > 6)) && (curTime - lastUpdate > 4000)) {
				lastUpdate = curTime;
				// The time stamp moves on even when sound is off, so a shake never queues an
				// announcement for later.
				if (soundOn)
					announce();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The reporter is set as the default handler for uncaught exceptions before anything else
		// runs here, so failures later in onCreate also reach it.
		reporter = new ErrorReporter();
		reporter.Init(this);
		reporter.CheckErrorAndSendMail(this);
		Thread.setDefaultUncaughtExceptionHandler(reporter);

		super.onCreate(savedInstanceState);

		// ***** Sensor stuff *****

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered here at game rate. onResume registers the same listener again at normal rate,
		// and onStop removes it.
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		mAccel = 0.00f;
		// Both readings start at standard gravity, so the first event gives a change near zero
		// instead of a false shake.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		// ***** Other stuff *****

		counter = 0;

		totalLana = "0";
		totalLahum = "0";

		editFlag = false;
		reminded = false;

		lanaMinusFlag = false;
		lahumMinusFlag = false;

		announced = false;

		// * Sound setting

		soundOn = true;

		// * Light setting

		lightOn = true;

		lhmThreadStarted = false;
		lnaThreadStarted = false;
		
		lnaCombine = false;
		lhmCombine = false;
		
		oneOfThemClicked = 0;
		
		// Fifteen seconds: entries closer together than this belong to the same hand.
		DEALER_WAIT_TIME = 15000;
		TIMEOUT = 300000;
		
		changeDealerHistory = "";
		FILENAME = "lanaDetailsFile";
		
		// An unstarted thread, so isAlive() is false and the first check lets an announcement
		// through.
		announceThread = new Thread();

		// ***** Sound Stuff ******

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		thisContext = this;

		// ***** Visual stuff *****
		setContentView(R.layout.main);

		// Typeface loaded from the app's assets and applied to the side buttons and to the record
		// and cancel buttons.
		Typeface hwtf = Typeface
				.createFromAsset(getAssets(), "advertising.ttf");

		recordButton = findViewById(R.id.Button01);
		recordButton.setText(R.string.record);
		recordButton.setOnClickListener(this);

		sound = findViewById(R.id.ImageButton01);
		sound.setOnClickListener(this);
		sound.setBackgroundResource(R.drawable.speakeron);

		keepLight = findViewById(R.id.keepLight);
		keepLight.setOnClickListener(this);
		keepLight.setBackgroundResource(R.drawable.bulb_on);

		mp = new MediaPlayer();

		announce = findViewById(R.id.ImageButton02);
		announce.setOnClickListener(this);

		dealerButton = findViewById(R.id.dealerButton);
		dealerButton.setOnClickListener(this);

		// Default dealer code until getScore restores the saved one.
		whoDealer = "d";

		cancelButton = findViewById(R.id.Button02);
		cancelButton.setText(R.string.cancel);
		cancelButton.setOnClickListener(this);

		// * Layout for our keyboard * //

		one = findViewById(R.id.ButtonOne);
		one.setOnClickListener(this);

		two = findViewById(R.id.ButtonTwo);
		two.setOnClickListener(this);

		three = findViewById(R.id.ButtonThree);
		three.setOnClickListener(this);

		four = findViewById(R.id.ButtonFour);
		four.setOnClickListener(this);

		five = findViewById(R.id.ButtonFive);
		five.setOnClickListener(this);

		six = findViewById(R.id.ButtonSix);
		six.setOnClickListener(this);

		seven = findViewById(R.id.ButtonSeven);
		seven.setOnClickListener(this);

		eight = findViewById(R.id.ButtonEight);
		eight.setOnClickListener(this);

		nine = findViewById(R.id.ButtonNine);
		nine.setOnClickListener(this);

		zero = findViewById(R.id.ButtonZero);
		zero.setOnClickListener(this);

		backspace = findViewById(R.id.ButtonBackspace);
		backspace.setOnClickListener(this);

		clear = findViewById(R.id.ButtonClear);
		clear.setOnClickListener(this);

		lanaButton = findViewById(R.id.ButtonLana);
		lanaButton.setOnClickListener(this);
		lanaButton.setText("\ufedf\ufee8\ufe8e");
		lanaButton.setTypeface(hwtf);

		lahumButton = findViewById(R.id.ButtonLahum);
		lahumButton.setOnClickListener(this);
		lahumButton.setText("\ufedf\ufeec\ufee2");
		lahumButton.setTypeface(hwtf);

		// * Connecting EditText

		input = findViewById(R.id.text06);

		// The two alternative layouts. Exactly one is VISIBLE at a time; viewPreference chooses it
		// at start and the toggle in onClick swaps it.
		listView = findViewById(R.id.ListLayout);
		keyboardView = findViewById(R.id.KeyboardLayout);

		ChangeViewButton = findViewById(R.id.ChangeViewButton);
		ChangeViewButton.setOnClickListener(this);

		sd = findViewById(R.id.drawer);
		grandTotalLahum = findViewById(R.id.grandTotalLahum);
		grandTotalLana = findViewById(R.id.grandTotalLana);

		lahumEditText = findViewById(R.id.lahumEditText);
		lanaEditText = findViewById(R.id.lanaEditText);

		lahumDetails = findViewById(R.id.lahumDetails);
		lanaDetails = findViewById(R.id.lanaDetails);

		sound = findViewById(R.id.ImageButton01);

		scroll = findViewById(R.id.ScrollView01);

		dealerHistoryText = findViewById(R.id.tmpText);

		// * Modifying button text *

		recordButton.setTypeface(hwtf);
		cancelButton.setTypeface(hwtf);

		// ***** Other stuff ******

		lanaDetailsHistory = new ArrayList();
		lahumDetailsHistory = new ArrayList();

		grandTotalLanaHistory = new ArrayList();
		grandTotalLahumHistory = new ArrayList();

		lanaEditText.setWidth(100);
		lahumEditText.setWidth(100);

		// clearData touches the views and lists found above, so it must run after them. It sets
		// counter to 0 and empties the lists before getScore seeds them from the saved files.
		clearData();

		// * Displaying the saved status, whatever it is

		getScore();
		viewPreference();
		displayChangelog();

		// soundSetting also creates the wake lock that onResume, onPause, onStop and the light
		// toggle use, so it has to run here in onCreate.
		soundSetting();

		lanaEditText.requestFocus();

		// ***** EditText validation *****

		lanaEditText.addTextChangedListener(new TextWatcher() {

			// Text before the change, saved so an invalid edit can be rolled back.
			String CurrentWord;

			// True only when every character is a digit. An empty sequence counts as valid, so the
			// field can still be cleared.
			private boolean IsValid(CharSequence s) {

				for (int i = 0; i < s.length(); i++) {
					if (!Character.isDigit(s.charAt(i)))
						return false;
				}

				return true;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				CurrentWord = s.toString();

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Putting the saved text back fires this watcher again, but that text is all
				// digits, so the second pass changes nothing. Example: typing "-" into "12" rolls
				// the field back to "12" and puts the cursor at the edit position.
				if (!IsValid(s)) {
					lanaEditText.setText(CurrentWord);
					lanaEditText.setSelection(start);
				}

			}

		});

		// The same digit-only guard for the second field.
		lahumEditText.addTextChangedListener(new TextWatcher() {

			String CurrentWord;

			private boolean IsValid(CharSequence s) {

				for (int i = 0; i < s.length(); i++) {
					if (!Character.isDigit(s.charAt(i)))
						return false;
				}

				return true;
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				CurrentWord = s.toString();

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!IsValid(s)) {
					lahumEditText.setText(CurrentWord);
					lahumEditText.setSelection(start);
				}

			}

		});

	}

	/**
	 * Reads the saved layout choice, with "list" as the default. It shows that layout and gives
	 * the toggle button the icon of the other one.
	 */
	private void viewPreference() {

		// Restore preferences
		SharedPreferences settings = getSharedPreferences("viewPreference", MODE_PRIVATE);
		String view = settings.getString("view", "list");

		if (view.equals("list")) {
			listView.setVisibility(View.VISIBLE);
			keyboardView.setVisibility(View.INVISIBLE);
			ChangeViewButton.setBackgroundResource(R.drawable.keyboard);
		} else {
			listView.setVisibility(View.INVISIBLE);
			keyboardView.setVisibility(View.VISIBLE);
			ChangeViewButton.setBackgroundResource(R.drawable.list);
		}

	}

	/**
	 * Restores both totals and the dealer from the private files "lana", "lahum" and "whoDealer",
	 * reading each with one call of up to 50 bytes. The restored totals become the first snapshot
	 * in every list and the plain first line of each details view; undo stops there, and one more
	 * undo clears the game. When a file is missing, all three files are rewritten as 0, 0 and "d",
	 * and the views keep what clearData set.
	 */
	private void getScore() {

		// Set before reading, so the restored scores count as one snapshot.
		counter = 1;

		try {

			int len;

			byte[] buf = new byte[50];
			byte[] buf2 = new byte[50];
			byte[] buf3 = new byte[50];

			FileInputStream fis = openFileInput("lana");
			FileInputStream fis2 = openFileInput("lahum");
			FileInputStream fis3 = openFileInput("whoDealer");

			len = fis.read(buf);
			int len2 = fis2.read(buf2);
			int len3 = fis3.read(buf3);

			String lana = new String(buf, 0, len);
			String lahum = new String(buf2, 0, len2);
			// The raw file text is kept in whoDealer even if setDealer does not recognise it.
			whoDealer = new String(buf3, 0, len3);
			setDealer(whoDealer);

			fis.close();
			fis2.close();
			fis3.close();

			// * Lana and lahum scores

			grandTotalLana.setText(lana);
			grandTotalLahum.setText(lahum);

			lanaDetails.setText(lana);
			lahumDetails.setText(lahum);

			lanaDetailsHistory.add(lana);
			lahumDetailsHistory.add(lahum);

			grandTotalLanaHistory.add(lana);
			grandTotalLahumHistory.add(lahum);

			totalLana = lana;
			totalLahum = lahum;
			
			// Gives the restored snapshot a matching non-rotating step in the dealer log.
			changeDealerHistory += "0";

		} catch (FileNotFoundException e) {

			// First run, or a file is gone: the defaults are written so later reads find all three
			// files.
			// No snapshot was restored, so none is counted and undo's lists stay in step.
			counter = 0;
			try {
				FileOutputStream fos = openFileOutput("lana", MODE_PRIVATE);
				FileOutputStream fos2 = openFileOutput("lahum", MODE_PRIVATE);
				FileOutputStream fos3 = openFileOutput("whoDealer", MODE_PRIVATE);

				fos.write("0".getBytes());
				fos.close();
				fos2.write("0".getBytes());
				fos2.close();
				fos3.write("d".getBytes());
				fos3.close();

				setDealer("d");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Creates the dim-screen wake lock, then applies the saved sound choice from the "sound" file.
	 * "on" enables sound, any other content disables it, and a missing file is created as "on".
	 * The "light" choice is applied the same way, but a missing file is not written.
	 */
	@SuppressWarnings("deprecation")
	private void soundSetting() {

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen");

		try {

			int len;

			byte[] buf = new byte[50];

			FileInputStream fis = openFileInput("sound");

			len = fis.read(buf);

			String soundSetting = new String(buf, 0, len);

			fis.close();

			// Anything other than the exact text "on" counts as off.
			if (soundSetting.equals("on")) {
				soundOn = true;
				sound.setBackgroundResource(R.drawable.speakeron);
			} else {
				soundOn = false;
				sound.setBackgroundResource(R.drawable.speakeroff);

			}

		} catch (FileNotFoundException e) {

			try {

				soundOn = true;
				sound.setBackgroundResource(R.drawable.speakeron);

				FileOutputStream fos = openFileOutput("sound", MODE_PRIVATE);

				fos.write("on".getBytes());
				fos.close();

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The saved light choice, read by the same rule: only "on" keeps the screen on, and a
		// missing file leaves it on. While lightOn is false, onResume does not take the lock.
		try {
			byte[] buf = new byte[50];
			FileInputStream fis = openFileInput("light");
			lightOn = new String(buf, 0, fis.read(buf)).equals("on");
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (!lightOn)
			keepLight.setBackgroundResource(R.drawable.bulb_off);

	}

	/**
	 * Turns sound on, shows the speaker-on icon and writes "on", which soundSetting reads at the
	 * next start.
	 */
	@SuppressWarnings("deprecation")
	private void enableSound() {

		try {

			soundOn = true;
			sound.setBackgroundResource(R.drawable.speakeron);
			FileOutputStream fos = openFileOutput("sound", MODE_PRIVATE);
			fos.write("on".getBytes());
			fos.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Turns sound off, shows the speaker-off icon and writes "off" to the same file.
	 */
	@SuppressWarnings("deprecation")
	private void disableSound() {

		try {
			soundOn = false;
			sound.setBackgroundResource(R.drawable.speakeroff);
			FileOutputStream fos = openFileOutput("sound", MODE_PRIVATE);
			fos.write("off".getBytes());
			fos.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Takes the wake lock only if it is not already held, because a plain wake lock counts each
	 * acquire and one release would not undo two. It then sets the bulb icon and writes "on" to
	 * the "light" file.
	 */
	private void enableKeepLight() {

		try {
			if (wl.isHeld() == false)
				wl.acquire();
			lightOn = true;
			keepLight.setBackgroundResource(R.drawable.bulb_on);
			FileOutputStream fos = openFileOutput("light", MODE_PRIVATE);
			fos.write("on".getBytes());
			fos.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Releases the wake lock and writes "off". While lightOn stays false, onResume does not take
	 * the lock again.
	 */
	@SuppressWarnings("deprecation")
	private void disableKeepLight() {

		try {
			wl.release();
			lightOn = false;
			keepLight.setBackgroundResource(R.drawable.bulb_off);
			FileOutputStream fos = openFileOutput("light", MODE_PRIVATE);
			fos.write("off".getBytes());
			fos.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Shows the changelog image once after the app's version code changes. The text in the
	 * "version" file is compared with the current versionCode; when they differ, the dialog shows
	 * and the new code is stored, and a missing file counts as a change. A stored value of exactly
	 * "12" never shows the dialog and is never overwritten here, so it keeps the dialog off on
	 * later starts as well.
	 */
	@SuppressWarnings("deprecation")
	private void displayChangelog() {
		PackageInfo pInfo = null;
		try {
			pInfo = this.getPackageManager().getPackageInfo(
					"com.quaroVel", PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String currentVersion = String.valueOf(pInfo.versionCode);

		try {

			int len;

			byte[] buf = new byte[50];

			FileInputStream fis = openFileInput("version");

			len = fis.read(buf);

			String fileVersion = new String(buf, 0, len);

			fis.close();

			if (!fileVersion.equals(currentVersion)
					&& !fileVersion.equals("12")) {

				myWarning(R.drawable.changelog);

				FileOutputStream fos = openFileOutput("version", MODE_PRIVATE);

				fos.write(currentVersion.getBytes());
				fos.close();

			}

		} catch (FileNotFoundException e) {

			myWarning(R.drawable.changelog);

			try {
				FileOutputStream fos = openFileOutput("version", MODE_PRIVATE);

				fos.write(currentVersion.getBytes());
				fos.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Drops the wake lock whenever the activity leaves the foreground; onResume takes it back if
	 * the light option is on.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
		super.onPause();
		if (wl.isHeld())
			wl.release();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// The lock is taken only when it is not held, keeping the acquire count at one.
		if ((wl.isHeld() == false) && lightOn == true)
			wl.acquire();
		// Registers the shake listener again after onStop removed it.
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	/**
	 * One click handler for every button, made of independent if-blocks that compare the clicked
	 * view by identity. The keypad side buttons check the buffer, add or merge the points, and
	 * then use the time stamps to decide whether the entry opens a new hand. The record button
	 * does the same for the two fields and also handles subtraction in edit mode.
	 */
	public void onClick(View v) {

		if (v.equals(ChangeViewButton)) {

			ChangeViewButton.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			// * Hide SOFT KEYBOARD if its up and we want to revert to
			// keyboardview

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The soft keyboard is hidden first, so it does not stay over the keypad layout.
			imm.hideSoftInputFromWindow(lanaEditText.getWindowToken(), 0);

			// *Change between view
			SharedPreferences settings = getSharedPreferences(
					"viewPreference", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			// The layout that is hidden now becomes visible, and its name is what gets saved.
			if (listView.getVisibility() == View.INVISIBLE) {
				listView.setVisibility(View.VISIBLE);
				keyboardView.setVisibility(View.INVISIBLE);

				ChangeViewButton.setBackgroundResource(R.drawable.keyboard);
				editor.putString("view", "list");

			} else {
				listView.setVisibility(View.INVISIBLE);
				keyboardView.setVisibility(View.VISIBLE);

				ChangeViewButton.setBackgroundResource(R.drawable.list);
				editor.putString("view", "keyboard");

			}

			// Commit changes
			editor.commit();

		}

		// Digit keys only append; nothing limits the buffer's length here, since the side buttons
		// check it.
		if (v.equals(one)) {

			input.setText(input.getText() + "1");
		} else if (v.equals(two)) {
			input.setText(input.getText() + "2");
		} else if (v.equals(three)) {
			input.setText(input.getText() + "3");
		} else if (v.equals(four)) {
			input.setText(input.getText() + "4");
		} else if (v.equals(five)) {
			input.setText(input.getText() + "5");
		} else if (v.equals(six)) {
			input.setText(input.getText() + "6");
		} else if (v.equals(seven)) {
			input.setText(input.getText() + "7");
		} else if (v.equals(eight)) {
			input.setText(input.getText() + "8");
		} else if (v.equals(nine)) {
			input.setText(input.getText() + "9");
		} else if (v.equals(zero)) {
			input.setText(input.getText() + "0");
		} else if (v.equals(clear)) {
			input.setText("");
		} else if (v.equals(backspace)) {
			// Backspace on an empty buffer does nothing.
			if (input.getText().length() > 0) {
				String tmp = "" + input.getText();
				input.setText(tmp.substring(0, tmp.length() - 1));
			}
		}

		if (v.equals(sound)) {
			sound.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			if (soundOn) {
				Toast toast = Toast.makeText(this, "Sound off!",
						1 * 1000/* lengthInMilliSeconds */);
				toast.show();
				disableSound();
			} else {
				Toast toast = Toast.makeText(this, "Sound on!",
						1 * 1000/* lengthInMilliSeconds */);
				toast.show();
				enableSound();
			}
		}

		if (v.equals(keepLight)) {
			keepLight.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			if (lightOn) {
				Toast toast = Toast.makeText(this, "Screen will turn off.",
						1 * 1000/* lengthInMilliSeconds */);
				toast.show();
				disableKeepLight();
			} else {
				Toast toast = Toast.makeText(this, "Keep screen on!",
						1 * 1000/* lengthInMilliSeconds */);
				toast.show();
				enableKeepLight();
			}
		}

		if (v.equals(announce)) {
			announce.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			announce();
		}

		// Manual dealer step. changeDealer("ignore") moves the marker but logs "0", so undo does
		// not turn it back.
		if (v.equals(dealerButton)) {
			announce.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			changeDealer("ignore");
		}

		// Keypad entry for the lana side. Input that is empty, non-numeric, longer than four
		// characters or over 151 shows the warning image and clears the buffer. A valid value is
		// added directly, unless this side was entered less than DEALER_WAIT_TIME ago; then a
		// dialog asks whether to merge it into this side's last entry.
		if (v.equals(lanaButton)) {

			if (input.length() == 0 || notParsable(input.getText().toString())) {

				myWarning(R.drawable.more);
				input.setText("");

			} else if (input.length() > 4
					|| (Integer.parseInt(input.getText().toString()) > 151)) {

				// The length test comes first, so a buffer of five or more digits is rejected
				// without being parsed.
				myWarning(R.drawable.more);
				input.setText("");

			} else {

				// show() returns at once, so the dealer and time-stamp code below runs before the
				// user answers. The buffer is read and cleared only inside the answer handlers.
				if (System.currentTimeMillis() - lnaClicked < DEALER_WAIT_TIME) {
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.combine)
							.setTitle(" ")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Yes: the value is added to the total and folded into
											// the last entry of the details text.
											totalLana = String.valueOf(Integer
													.parseInt(totalLana)
													+ Integer.parseInt(input
															.getText()
															.toString()));
											// Only one entry so far (no newline): the details hold
											// a single number, which is replaced by the sum.
											if (lanaDetails.getText()
													.toString()
													.indexOf("\n") < 0) {
												String tmp = lanaDetails
														.getText().toString()
														.trim();
												lanaDetails
														.setText(String.valueOf(
																Integer.parseInt(input
																		.getText()
																		.toString())
																		+ Integer
																				.parseInt(tmp)));
											} else {
												// Every later entry takes three lines: "+N",
												// "_______" and "  TOTAL". Two cuts drop the total
												// and underline lines, tmp takes the last line
												// without its newline and plus sign, a third cut
												// drops that line, and the merged entry is appended.
												// Example: "  30\n+20\n_______\n  50" with an input
												// of 10 and a new total of 60 becomes "
												// 30\n+30\n_______\n  60".
												lanaDetails
														.setText(lanaDetails
																.getText()
																.toString()
																.substring(
																		0,
																		lanaDetails
																				.getText()
																				.toString()
																				.lastIndexOf(
																						"\n")));
												lanaDetails
														.setText(lanaDetails
																.getText()
																.toString()
																.substring(
																		0,
																		lanaDetails
																				.getText()
																				.toString()
																				.lastIndexOf(
																						"\n")));
												String tmp = lanaDetails
														.getText()
														.toString()
														.substring(
																lanaDetails
																		.getText()
																		.toString()
																		.lastIndexOf(
																				"\n"))
														.substring(2);
												lanaDetails
														.setText(lanaDetails
																.getText()
																.toString()
																.substring(
																		0,
																		lanaDetails
																				.getText()
																				.toString()
																				.lastIndexOf(
																						"\n")));
												lanaDetails
														.setText(lanaDetails
																.getText()
																.toString()
																+ "\n+"
																+ String.valueOf(
																		Integer.parseInt(input
																				.getText()
																				.toString())
																				+ Integer
																						.parseInt(tmp))
																+ "\n_______\n  "
																+ totalLana);
											}

											grandTotalLana.setText(totalLana);
											input.setText("");

											newGameIfOver151();
											saveHistory();

											// A merge keeps the dealer, so the log gets a
											// non-rotating step.
											changeDealerHistory += "0";
											showDealerHistory();

											// Speaks only when no delayed announcement thread is
											// still waiting.
											if (soundOn == true
													&& announceThread.isAlive() == false)
												announce();

										}

										
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// No: the value becomes a separate entry, and
											// changeDealer("") moves the dealer and logs "1".
											totalLana = String.valueOf(Integer
													.parseInt(input.getText()
															.toString())
													+ Integer
															.parseInt(totalLana));
											lanaDetails
													.setText(lanaDetails
															.getText()
															.toString()
															+ "\n+"
															+ input.getText()
																	.toString()
															+ "\n_______\n  "
															+ totalLana);
											grandTotalLana.setText(totalLana);

											input.setText("");

											newGameIfOver151();
											saveHistory();

											changeDealer("");
											showDealerHistory();

											if (soundOn == true
													&& announceThread.isAlive() == false)
												announce();

										}

									}).show();

				} else {

					// Outside the window the value is added plainly. An empty details view gets
					// the value alone after two spaces; otherwise a new three-line entry is
					// appended.
					totalLana = String.valueOf(Integer.parseInt(totalLana)
							+ Integer.parseInt(input.getText().toString()));

					if (lanaDetails.length() == 0)
						lanaDetails.setText("  " + input.getText().toString());
					else
						lanaDetails.setText(lanaDetails.getText().toString()
								+ "\n+" + input.getText().toString()
								+ "\n_______\n  " + totalLana);

					grandTotalLana.setText(totalLana);

					input.setText("");
					newGameIfOver151();
					saveHistory();
				}

				// No entry by either side for more than DEALER_WAIT_TIME means a new hand. The
				// dealer moves on, and a spoken total is scheduled five seconds later unless one
				// is already waiting.
				if (System.currentTimeMillis() - oneOfThemClicked > DEALER_WAIT_TIME) {

					changeDealer("");
					
					// Merging stays allowed only if this side already has more than one entry.
					if (lanaDetails.getText().toString().indexOf("\n") >= 0) {
						lnaCombine = true;
					}
					else lnaCombine = false;
					
					if (!announceThread.isAlive()) {
						lateAnnounce();
					}
					
				} else {
					// The other side entered recently, so this entry joins that hand. If this
					// side's own last entry is older than the window, a "0" step is logged;
					// otherwise the side is marked as mergeable.
					if (System.currentTimeMillis() - lnaClicked > DEALER_WAIT_TIME) {
						changeDealerHistory += "0";
					} else {
						lnaCombine = true;
					}
				}

				// Both stamps are set after the checks above, so those checks saw the previous
				// entry's times.
				oneOfThemClicked = System.currentTimeMillis();
				lnaClicked = System.currentTimeMillis();
				
			}

			showDealerHistory();
		}

		// The same flow as the lana keypad handler, except that empty or non-numeric input is
		// ignored with no warning and the buffer is left as it is.
		if (v.equals(lahumButton)) {

			if (input.length() == 0 || notParsable(input.getText().toString())) {

				// * Empty or invalid input is ignored here

			} else if (input.length() > 4
					|| (Integer.parseInt(input.getText().toString()) > 151)) {

				myWarning(R.drawable.more);
				input.setText("");

			} else {

				// A repeat lahum entry inside the window: the same merge dialog, applied to
				// lahumDetails and totalLahum.
				if (System.currentTimeMillis() - lhmClicked < DEALER_WAIT_TIME) {
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.combine)
							.setTitle(" ")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											totalLahum = String.valueOf(Integer
													.parseInt(totalLahum)
													+ Integer.parseInt(input
															.getText()
															.toString()));
											if (lahumDetails.getText()
													.toString()
													.indexOf("\n") < 0) {
												String tmp = lahumDetails
														.getText().toString()
														.trim();
												lahumDetails
														.setText(String.valueOf(
																Integer.parseInt(input
																		.getText()
																		.toString())
																		+ Integer
																				.parseInt(tmp)));
											} else {
												// The same three-line cut-and-rebuild as the lana
												// merge, applied to the lahum details.
												lahumDetails
														.setText(lahumDetails
																.getText()
																.toString()
																.substring(
																		0,
																		lahumDetails
																				.getText()
																				.toString()
																				.lastIndexOf(
																						"\n")));
												lahumDetails
														.setText(lahumDetails
																.getText()
																.toString()
																.substring(
																		0,
																		lahumDetails
																				.getText()
																				.toString()
																				.lastIndexOf(
																						"\n")));
												String tmp = lahumDetails
														.getText()
														.toString()
														.substring(
																lahumDetails
																		.getText()
																		.toString()
																		.lastIndexOf(
																				"\n"))
														.substring(2);
												lahumDetails
														.setText(lahumDetails
																.getText()
																.toString()
																.substring(
																		0,
																		lahumDetails
																				.getText()
																				.toString()
																				.lastIndexOf(
																						"\n")));
												lahumDetails
														.setText(lahumDetails
																.getText()
																.toString()
																+ "\n+"
																+ String.valueOf(
																		Integer.parseInt(input
																				.getText()
																				.toString())
																				+ Integer
																						.parseInt(tmp))
																+ "\n_______\n  "
																+ totalLahum);
											}

											grandTotalLahum
													.setText(totalLahum);
											input.setText("");

											newGameIfOver151();
											saveHistory();

											changeDealerHistory += "0";
											showDealerHistory();

											if (soundOn == true
													&& announceThread.isAlive() == false)
												announce();

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											totalLahum = String.valueOf(Integer
													.parseInt(input.getText()
															.toString())
													+ Integer
															.parseInt(totalLahum));
											lahumDetails
													.setText(lahumDetails
															.getText()
															.toString()
															+ "\n+"
															+ input.getText()
																	.toString()
															+ "\n_______\n  "
															+ totalLahum);
											grandTotalLahum
													.setText(totalLahum);
											input.setText("");

											newGameIfOver151();
											saveHistory();

											changeDealer("");
											showDealerHistory();

											if (soundOn == true
													&& announceThread.isAlive() == false)
												announce();

										}

									}).show();

				} else {

					// Outside the window the value is added to the lahum total and shown as its
					// first entry or as a new three-line entry.
					totalLahum = String.valueOf(Integer.parseInt(totalLahum)
							+ Integer.parseInt(input.getText().toString()));

					if (lahumDetails.length() == 0)
						lahumDetails.setText("  " + input.getText().toString());
					else
						lahumDetails.setText(lahumDetails.getText().toString()
								+ "\n+" + input.getText().toString()
								+ "\n_______\n  " + totalLahum);

					grandTotalLahum.setText(totalLahum);

					input.setText("");
					newGameIfOver151();
					saveHistory();
				}

				// The new-hand test is shared with the lana side through oneOfThemClicked.
				if (System.currentTimeMillis() - oneOfThemClicked > DEALER_WAIT_TIME) {

					changeDealer("");
					
					if (lahumDetails.getText().toString().indexOf("\n") >= 0) {
						lhmCombine = true;
					}
					else lhmCombine = false;
					
					if (!announceThread.isAlive()) {
						lateAnnounce();
					}
				} else {
					if (System.currentTimeMillis() - lhmClicked > DEALER_WAIT_TIME) {
						changeDealerHistory += "0";
					}
					else {
						lhmCombine = true;
					}
				}

				oneOfThemClicked = System.currentTimeMillis();
				lhmClicked = System.currentTimeMillis();
	
			}

			showDealerHistory();
		}

		// List-layout entry from the two fields. The branches are tried in order: only lahum
		// filled, only lana filled, an out-of-range value on either side, subtraction in edit
		// mode, a possible merge inside the window, and a plain entry for both. Out-of-range input
		// shows the warning image and clears that field.
		if (v.equals(recordButton)) {

			// Lana field empty and not editing: the whole step is about the lahum field.
			if (!(editFlag == true) && lanaEditText.getText().length() == 0) {

				// More than three digits, or 152 or more, is rejected before anything is added; the
				// length test comes first, so a long number is not parsed.
				if (lahumEditText.getText().length() > 3 || ((lahumEditText.getText().length() > 0)
						&& (Integer.parseInt(lahumEditText.getText().toString()) >= 152))) {

					myWarning(R.drawable.more);

					lahumEditText.setText("");
					lahumEditText.requestFocus();

				} else if (!notParsable(lahumEditText.getText().toString())
						&& lahumEditText.getText().length() > 0 && !lhmCombine) {

					// A fresh entry: the lana field is cleared, lahum opens its merge window, and
					// calculate adds the value.
					lanaEditText.setText("");

					setLahumCombinable();
					calculate();

				} else if (lahumEditText.length() == 0) {

					myWarning(R.drawable.no_empty);

				} else {
					// Lahum is still inside its merge window. Yes folds the value into its last
					// entry and logs a non-rotating step; No records it as a new entry and moves
					// the dealer.
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.combine)
							.setTitle(" ")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// * Update lahumDetails *

											combineLahum();
											newGameIfOver151();
											saveHistory();

											changeDealerHistory += "0";

											if (soundOn == true)
												announce();

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											setLahumCombinable();
											calculate();
											changeDealer("");

										}

									}).show();
				}

			}

			else if (lahumEditText.getText().length() == 0 && !(editFlag == true)) {

				// The three-digit and parsability tests come before the parse, so oversized or
				// non-numeric text is rejected without an exception.
				if (lanaEditText.getText().length() > 3
						|| (notParsable(lanaEditText.getText().toString()))
						|| (lanaEditText.getText().length() > 0 && Integer
								.parseInt(lanaEditText.getText().toString()) >= 152)) {

					myWarning(R.drawable.more);

					lanaEditText.setText("");
					lanaEditText.requestFocus();

				}

				else if (lanaEditText.getText().length() > 0 && !lnaCombine) {

					// A fresh lana-only entry: the other field is cleared so calculate adds only
					// this value.
					lahumEditText.setText("");

					setLanaCombinable();
					calculate();

				} else if (lanaEditText.length() == 0) {

					myWarning(R.drawable.no_empty);

					lahumEditText.requestFocus();
				} else {
					// Lana is still inside its merge window: the same Yes and No choices as for
					// lahum.
					new AlertDialog.Builder(this)
							.setIcon(R.drawable.combine)
							.setTitle(" ")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											// * Update lanaDetails *

											combineLana();
											newGameIfOver151();
											saveHistory();

											changeDealerHistory += "0";

											if (soundOn == true)
												announce();

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {

											setLanaCombinable();
											calculate();
											changeDealer("");

										}

									}).show();
				}

			} else if ((!(editFlag == true))
					&& (lanaEditText.getText().length() > 3 || Integer
							.parseInt(lanaEditText.getText().toString()) > 151)) {

				// Both fields are filled, and one is longer than three digits or over 151; only
				// that field is cleared.
				myWarning(R.drawable.more);

				lanaEditText.setText("");
				lanaEditText.requestFocus();

			} else if (!(editFlag == true)
					&& (lahumEditText.getText().length() > 3 || Integer
							.parseInt(lahumEditText.getText().toString()) > 151)) {

				myWarning(R.drawable.more);

				lahumEditText.setText("");
				lahumEditText.requestFocus();

			} else if (editFlag == true) {

				// Edit mode subtracts each filled field from its total. A subtraction that would
				// go below zero is refused with a toast and keeps edit mode on. An empty field
				// adds three blank lines, so both details columns grow by the height of one entry.
				boolean resetOK = true;
				if (lanaEditText.getText().length() == 0
						&& lahumEditText.getText().length() == 0) {
					myWarning(R.drawable.no_empty_edit);
				} else {

					// * Update lana and lahum totals as well as details *
					if (lanaEditText.getText().length() != 0) {
						// Example: a total of 40 with 50 entered gives -10, so the toast shows and
						// the total stays 40. A value too long to parse is refused the same way.
						if (notParsable(lanaEditText.getText().toString())
								|| (Integer.parseInt(totalLana) - Integer
								.parseInt(lanaEditText.getText().toString())) < 0) {
							Toast toast = Toast.makeText(this, "Negative value!",
									1 * 1000/* lengthInMilliSeconds */);
							toast.show();
				resetOK = false;
						} else {
							totalLana = String.valueOf(Integer.parseInt(totalLana)
									- Integer.parseInt(lanaEditText.getText()
											.toString()));
							lanaDetails.setText(lanaDetails.getText()
									.toString()
									+ "\n-"
									+ lanaEditText.getText().toString()
									+ "\n_______\n  " + totalLana);
							grandTotalLana.setText(totalLana);
						}
					} else {
						// Three blank lines match the three lines of a subtraction entry on the
						// other side.
						lanaDetails.setText(lanaDetails.getText().toString()
								+ "\n\n\n");
					}

					if (lahumEditText.getText().length() != 0) {

						if (notParsable(lahumEditText.getText().toString())
								|| (Integer.parseInt(totalLahum) - Integer
								.parseInt(lahumEditText.getText().toString())) < 0) {
							Toast toast = Toast.makeText(this, "Negative value!",
									1 * 1000/* lengthInMilliSeconds */);
							toast.show();
						resetOK = false;
						} else {
							totalLahum = String.valueOf(Integer.parseInt(totalLahum)
									- Integer.parseInt(lahumEditText.getText()
											.toString()));
							lahumDetails.setText(lahumDetails.getText()
									.toString()
									+ "\n-"
									+ lahumEditText.getText().toString()
									+ "\n_______\n  " + totalLahum);
							grandTotalLahum.setText(totalLahum);
						}

					} else {
						lahumDetails.setText(lahumDetails.getText().toString()
								+ "\n\n\n");
					}

					// One snapshot and one non-rotating log step cover the whole subtraction, even
					// when one side was refused.
					if ((lanaEditText.getText().length() != 0)
							|| (lahumEditText.getText().length() != 0)) {
						saveHistory();
						changeDealerHistory += "0";
					}

					// Edit mode ends only when neither side was refused, so the user can correct a
					// refused value.
					if (resetOK) {
						resetButtons();
					}

				}

			} else if ((System.currentTimeMillis() - oneOfThemClicked <= DEALER_WAIT_TIME)
					|| lhmCombine || lnaCombine){

				// Both fields are filled while a hand is still open or a side is mergeable. Yes
				// merges the flagged side: both when both are flagged, then speaks directly
				// without calculate; lahum alone when only it is flagged; lana in every other
				// case. After a single merge, calculate adds what is left in the other field. No
				// treats both values as new entries and moves the dealer.
				new AlertDialog.Builder(this)
						.setIcon(R.drawable.combine)
						.setTitle(" ")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										if (lhmCombine && lnaCombine) {
											combineLahum();
											combineLana();
											newGameIfOver151();
											saveHistory();
											if (soundOn == true)
												announce();
										} else if (lhmCombine) {
											combineLahum();
											saveHistory();
											calculate();
										} else {
											combineLana();
											saveHistory();
											calculate();
										}

										changeDealerHistory += "0";

									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {

										// * Update lanaDetails *

										calculate();
										changeDealer("");

									}

								}).show();

			} else {
				// Both values are fresh: both sides open their merge windows and calculate adds
				// them.
				setLanaCombinable();
				setLahumCombinable();
				calculate();
				
			}

			// Every record press, rejected ones included, restarts the hand window.
			oneOfThemClicked = System.currentTimeMillis();

			dealerHistoryText.setText(changeDealerHistory);

		} else if (v.equals(cancelButton)) {

			// Cancel leaves edit mode, but only after something has been recorded.
			if (counter != 0) {

				resetButtons();

			}

		}

	}

	/**
	 * Replaces announceThread with a thread that waits five seconds and then speaks if sound is
	 * still on. Other code checks isAlive() on this thread so it does not start a second
	 * announcement while this one waits. An interrupted sleep is only logged, and the announcement
	 * then runs early.
	 */
	private void lateAnnounce() {

		announceThread = new Thread() {
			@Override
			public void run() {

				try {
					sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (soundOn == true)
					announce();

			}

		};

		announceThread.start();

	}

	/**
	 * Adds the lana field to its total and folds it into the last entry of the details, using the
	 * same three-line cut as the keypad merge. If the details are empty, the value simply becomes
	 * the first entry. The method reopens the merge window, clears the field, hides the keyboard
	 * and scrolls down, and leaves saving a snapshot to the caller.
	 */
	private void combineLana() {

		setLanaCombinable();

		if (lanaDetails.length() == 0) {
			// With empty details, the total is replaced by the field value instead of being added
			// to.
			totalLana = lanaEditText.getText().toString();
			lanaDetails.setText(lanaEditText.getText().toString());
		} else if (lanaDetails.getText().toString().indexOf("\n") < 0) {
			totalLana = String.valueOf(Integer.parseInt(totalLana)
					+ Integer.parseInt(lanaEditText.getText().toString()));
			String tmp = lanaDetails.getText().toString().trim();
			lanaDetails.setText(String.valueOf(Integer.parseInt(lanaEditText
					.getText().toString())
					+ Integer.parseInt(tmp)));
		} else {
			totalLana = String.valueOf(Integer.parseInt(totalLana)
					+ Integer.parseInt(lanaEditText.getText().toString()));
			lanaDetails.setText(lanaDetails.getText().toString().substring(0,
					lanaDetails.getText().toString().lastIndexOf("\n")));
			lanaDetails.setText(lanaDetails.getText().toString().substring(0,
					lanaDetails.getText().toString().lastIndexOf("\n")));
			// The last remaining line is "\n+N"; substring(2) drops the newline and the sign and
			// leaves N.
			String tmp = lanaDetails
					.getText()
					.toString()
					.substring(
							lanaDetails.getText().toString().lastIndexOf("\n"))
					.substring(2);
			lanaDetails.setText(lanaDetails.getText().toString().substring(0,
					lanaDetails.getText().toString().lastIndexOf("\n")));
			lanaDetails.setText(lanaDetails.getText().toString()
					+ "\n+"
					+ String.valueOf(Integer.parseInt(lanaEditText.getText()
							.toString())
							+ Integer.parseInt(tmp))
					+ "\n_______\n  " + totalLana);
		}

		grandTotalLana.setText(totalLana);
		lanaEditText.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(lanaEditText.getWindowToken(), 0);
		scroll.smoothScrollTo(0, lanaDetails.getMeasuredHeight());

	}

	/**
	 * Lahum counterpart of combineLana. It hides the keyboard through the lana field's window
	 * token and scrolls by the lana details height, as combineLana does.
	 */
	private void combineLahum() {

		setLahumCombinable();

		if (lahumDetails.getText().length() == 0) {
			totalLahum = lahumEditText.getText().toString();
			lahumDetails.setText(lahumEditText.getText().toString());
		} else if (lahumDetails.getText().toString().indexOf("\n") < 0) {
			totalLahum = String.valueOf(Integer.parseInt(totalLahum)
					+ Integer.parseInt(lahumEditText.getText().toString()));
			String tmp = lahumDetails.getText().toString().trim();
			lahumDetails.setText(String.valueOf(Integer.parseInt(lahumEditText
					.getText().toString())
					+ Integer.parseInt(tmp)));
		} else {
			totalLahum = String.valueOf(Integer.parseInt(totalLahum)
					+ Integer.parseInt(lahumEditText.getText().toString()));
			lahumDetails.setText(lahumDetails.getText().toString().substring(0,
					lahumDetails.getText().toString().lastIndexOf("\n")));
			lahumDetails.setText(lahumDetails.getText().toString().substring(0,
					lahumDetails.getText().toString().lastIndexOf("\n")));
			String tmp = lahumDetails
					.getText()
					.toString()
					.substring(
							lahumDetails.getText().toString().lastIndexOf("\n"))
					.substring(2);
			lahumDetails.setText(lahumDetails.getText().toString().substring(0,
					lahumDetails.getText().toString().lastIndexOf("\n")));
			lahumDetails.setText(lahumDetails.getText().toString()
					+ "\n+"
					+ String.valueOf(Integer.parseInt(lahumEditText.getText()
							.toString())
							+ Integer.parseInt(tmp))
					+ "\n_______\n  " + totalLahum);
		}

		grandTotalLahum.setText(totalLahum);
		lahumEditText.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(lanaEditText.getWindowToken(), 0);
		scroll.smoothScrollTo(0, lanaDetails.getMeasuredHeight());

	}

	/**
	 * Starts a background thread that keeps lnaCombine true for DEALER_WAIT_TIME, setting it again
	 * every 80 ms, and then clears it; a new game ends the window early. Each call starts its own
	 * thread; when an earlier thread ends, it clears the flag until a later one sets it again.
	 */
	private void setLanaCombinable () {
		final int startedIn = game;
		Thread t = new Thread() {
			@Override
			public void run() {

				long start = System.currentTimeMillis();

				while (System.currentTimeMillis() - start < DEALER_WAIT_TIME && startedIn == game) {
					lnaCombine = true;
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				lnaCombine = false;
			}
		};

		t.start();
	}
	
	/**
	 * The same timed window for lhmCombine.
	 */
	private void setLahumCombinable () {
		final int startedIn = game;
		Thread t = new Thread() {
			@Override
			public void run() {

				long start = System.currentTimeMillis();

				while (System.currentTimeMillis() - start < DEALER_WAIT_TIME && startedIn == game) {
					lhmCombine = true;
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				lhmCombine = false;
			}
		};

		t.start();
	}
	
	/**
	 * Lets the user choose the dealer when a new game starts. The four items map in order to "r",
	 * "u", "l" and "d" and go through setDealer, so the choice is saved at once.
	 */
	private void pickDealer() {

		final CharSequence[] items = { ">", "^", "<", "Ana!" };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.dealer).setTitle(" ");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int item) {

				if (items[item].equals(">")) {
					setDealer("r");
				} else if (items[item].equals("^")) {
					setDealer("u");
				} else if (items[item].equals("<")) {
					setDealer("l");
				} else if (items[item].equals("Ana!")) {
					setDealer("d");
				}

			}
		});

		builder.create().show();

	}

	/**
	 * Applies a dealer code by updating the arrow icon, whoDealer and the "whoDealer" file
	 * together. Any other code leaves all three unchanged.
	 */
	private void setDealer(String pos) {
		if (pos.equals("r")) {
			dealerButton.setBackgroundResource(R.drawable.arrow_r);
			whoDealer = "r";
			saveStatus("whoDealer", "r");
		} else if (pos.equals("u")) {
			dealerButton.setBackgroundResource(R.drawable.arrow_u);
			whoDealer = "u";
			saveStatus("whoDealer", "u");
		} else if (pos.equals("l")) {
			dealerButton.setBackgroundResource(R.drawable.arrow_l);
			whoDealer = "l";
			saveStatus("whoDealer", "l");
		} else if (pos.equals("d")) {
			dealerButton.setBackgroundResource(R.drawable.arrow_d);
			whoDealer = "d";
			saveStatus("whoDealer", "d");
		}
	}

	/**
	 * Moves the dealer one place, d to r to u to l and back to d, and logs the step; any argument
	 * other than "ignore" logs "1".
	 */
	private void changeDealer(String ignore) {
		
		// * Record whether this rotation is undone by undo ("1") or not ("0")

		if (!(ignore.equals("ignore"))) {
			changeDealerHistory += "1";
		}
		else {
			changeDealerHistory += "0";
		}

		if (whoDealer.equals("d")) {
			setDealer("r");
		} else if (whoDealer.equals("r")) {
			setDealer("u");
		} else if (whoDealer.equals("u")) {
			setDealer("l");
		} else if (whoDealer.equals("l")) {
			setDealer("d");
		}

		dealerHistoryText.setText(changeDealerHistory);

	}

	/**
	 * Shows the current dealer log in dealerHistoryText.
	 */
	void showDealerHistory() {
		dealerHistoryText.setText(changeDealerHistory);
	}

	/**
	 * Undo for the dealer. It pops the last log character and, when that is "1", moves the marker
	 * one place backwards (d to l, l to u, u to r, r to d), the reverse of changeDealer. Example:
	 * with the log "0110" and dealer "u", undo pops "0" and keeps "u"; the next undo pops "1" and
	 * sets "r".
	 */
	private void reChangeDealer() {

		// * Nothing recorded to undo
		if (changeDealerHistory.length() == 0) {
			dealerHistoryText.setText(changeDealerHistory);
			return;
		}

		String tmp = changeDealerHistory.substring(
				changeDealerHistory.length() - 1, changeDealerHistory.length());
		changeDealerHistory = changeDealerHistory.substring(0,
				changeDealerHistory.length() - 1);

		if (!tmp.equals("0")) {
			if (whoDealer.equals("d")) {
				setDealer("l");
			} else if (whoDealer.equals("r")) {
				setDealer("d");
			} else if (whoDealer.equals("u")) {
				setDealer("r");
			} else if (whoDealer.equals("l")) {
				setDealer("u");
			}
		}

		dealerHistoryText.setText(changeDealerHistory);

	}

	/**
	 * Adds the filled fields to their totals, appends entries, saves a snapshot and speaks. When
	 * either total passes 151, the new-game dialog opens and nothing is spoken. Example: a lana
	 * total of 140 with 15 in the field gives 155, so the dialog opens.
	 */
	private void calculate() {
		
		// The dealer moves when the last entry by either side is older than DEALER_WAIT_TIME.
		if (System.currentTimeMillis() - oneOfThemClicked > DEALER_WAIT_TIME) {
			changeDealer("");
		} else {
			// Inside the window, a "0" is logged only when exactly one side is mergeable.
			if (lnaCombine ^ lhmCombine) {
				changeDealerHistory += "0";
			}			
		}
		
		// The inputs and totals are attached to the error reporter under short keys before the
		// parsing below.
		reporter.AddCustomData("N", lanaEditText.getText().toString());
		reporter.AddCustomData("H", lahumEditText.getText().toString());
		reporter.AddCustomData("S", String.valueOf(soundOn));
		reporter.AddCustomData("TN", totalLana);
		reporter.AddCustomData("TH", totalLahum);
		reporter.AddCustomData("C", String.valueOf(counter));
		SharedPreferences settings = getSharedPreferences("viewPreference", MODE_PRIVATE);
		if (settings.getString("view", "list").equals("list"))
			reporter.AddCustomData("View", "LST");
		else
			reporter.AddCustomData("View", "KB");
		// The previous player is stopped and released before a new announcement. Errors, such as a
		// player that was already released, are caught and only logged.
		if (soundOn == true) {
			try {
				mp.stop();
				mp.reset();
				mp.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (lanaEditText.length() > 0) {
			
			// Each side that gets a value opens its own merge window.
			setLanaCombinable();
			
			// First entry for this side: the field value becomes the total and is shown after two
			// spaces.
			if (lanaDetails.getText().length() == 0) {
				totalLana = String.valueOf(Integer.parseInt(lanaEditText.getText()
						.toString()));
				lanaDetails.setText("  " + lanaEditText.getText());
				grandTotalLana.setText(lanaEditText.getText());
			} else {
				totalLana = String.valueOf(Integer.parseInt(lanaEditText.getText()
						.toString()) + Integer.parseInt(totalLana));
				lanaDetails.setText(lanaDetails.getText().toString() + "\n+"
						+ lanaEditText.getText().toString() + "\n_______\n  "
						+ totalLana);
				grandTotalLana.setText(totalLana);
			}
		}
		if (lahumEditText.length() > 0) {
			
			setLahumCombinable();
			
			if (lahumDetails.getText().length() == 0) {
				totalLahum = String.valueOf(Integer
						.parseInt(lahumEditText.getText().toString()));
				lahumDetails.setText("  " + lahumEditText.getText());
				grandTotalLahum.setText(lahumEditText.getText());
			} else {
				totalLahum = String.valueOf(Integer.parseInt(lahumEditText
						.getText().toString())
						+ Integer.parseInt(totalLahum));
				lahumDetails.setText(lahumDetails.getText().toString() + "\n+"
						+ lahumEditText.getText().toString() + "\n_______\n  "
						+ totalLahum);
				grandTotalLahum.setText(totalLahum);
			}
		}

		newGameIfOver151();

		saveHistory();

		// The same limit, written as below 152, keeps a finished game from being read aloud.
		if (soundOn == true && (Integer.parseInt(totalLana) < 152)
				&& (Integer.parseInt(totalLahum) < 152))
			announce();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(lanaEditText.getWindowToken(), 0);
		// Scrolling to the measured height of the details brings the newest entry into view.
		scroll.smoothScrollTo(0, lanaDetails.getMeasuredHeight());

		lanaEditText.setText("");
		lahumEditText.setText("");

	}

	/**
	 * Speaks both totals, lana first and lahum second, with raw clips named "s" plus a number plus
	 * a suffix and looked up by name at run time. A total of 101 or more plays the clip for the
	 * amount over 100; when the other side is at most 100, a "bl" or "bh" clip follows after a
	 * pause of 550 ms (remainder under 12) or 750 ms. Example: lana 105 and lahum 40 play "s5l",
	 * wait 550 ms, play "bl", wait 1000 ms, then play "s40h". The sleeps block whichever thread
	 * calls this method.
	 */
	private void announce() {

		try {

			int lana = Integer.parseInt(totalLana);
			int lahum = Integer.parseInt(totalLahum);

			int resID;
			if (lana < 101) {

				resID = getResources().getIdentifier("s" + lana + "l", "raw",
						"com.quaroVel");

				mp = MediaPlayer.create(this, resID);
				mp.start();

			} else {

				// Example: 137 plays the clip for 37.
				int tmp = lana - 100;

				resID = getResources().getIdentifier("s" + tmp + "l", "raw",
						"com.quaroVel");

				mp = MediaPlayer.create(this, resID);
				mp.start();
				if (lahum < 101) {

					try {
						if (tmp < 12) {
							Thread.sleep(550);
						} else
							Thread.sleep(750);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					resID = getResources().getIdentifier("bl", "raw",
							"com.quaroVel");
					mp = MediaPlayer.create(this, resID);
					mp.start();

				}

			}

			// A one-second gap between the two totals.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (lahum < 101) {
				resID = getResources().getIdentifier("s" + lahum + "h", "raw",
						"com.quaroVel");
				mp = MediaPlayer.create(this, resID);
				mp.start();
			} else {

				// For a lahum total over 100, the clip name ends in "l" when lana is at most 100
				// and in "h" otherwise.
				int tmp = lahum - 100;

				if (lana < 101) {
					resID = getResources().getIdentifier("s" + tmp + "l",
							"raw", "com.quaroVel");
					mp = MediaPlayer.create(this, resID);
					mp.start();

					try {
						if (tmp < 12) {
							Thread.sleep(550);
						} else
							Thread.sleep(750);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					resID = getResources().getIdentifier("bh", "raw",
							"com.quaroVel");
					mp = MediaPlayer.create(this, resID);
					mp.start();

				} else {
					resID = getResources().getIdentifier("s" + tmp + "h",
							"raw", "com.quaroVel");
					mp = MediaPlayer.create(this, resID);
					mp.start();
				}

			}

			// Only the last player created in this call gets the listener that releases it when
			// playback ends.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}

			});

		} catch (Exception e) {
			// Any failure, such as a clip that cannot be found or a total that does not parse,
			// ends the announcement here and is only logged.
			e.printStackTrace();
		}

	}

	/**
	 * Stops shake detection and drops the wake lock when the activity is no longer visible.
	 */
	protected void onStop() {

		mSensorManager.unregisterListener(mSensorListener);

		if (wl.isHeld())
			wl.release();

		super.onStop();

	}

	/**
	 * True when Integer.parseInt rejects the text: an empty string, non-digits other than a
	 * leading sign, or a value outside the int range such as "3000000000". The exception is logged
	 * on every rejection.
	 */
	public boolean notParsable(String number) {

		boolean isNotNumber = false;

		try {
			Integer.parseInt(number);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			isNotNumber = true;
		}

		return isNotNumber;
	}

	/**
	 * Rebuilds the menu each time it opens. New game and the players screen are always there; undo
	 * and edit appear only when there is at least one snapshot, edit mode is off and both totals
	 * are at most 151.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.clear();

		item = menu.add(0, 1, 0, " ").setIcon(R.drawable.menu_new);
		if ((counter > 0) && (editFlag == false)
				&& Integer.parseInt(totalLana) <= 151
				&& Integer.parseInt(totalLahum) <= 151) {
			item = menu.add(0, 2, 0, " ").setIcon(R.drawable.menu_undo);
			item = menu.add(0, 3, 0, " ").setIcon(R.drawable.menu_edit);
		}
		item = menu.add(0, 4, 0, " ").setIcon(R.drawable.menu_digg);

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent myIntent;

		switch (item.getItemId()) {
		case 1:
			newGame();
			break;
		// Undo also zeroes the three time stamps, so the next entry counts as a new hand.
		case 2:

			reChangeDealer();

			oneOfThemClicked = 0;
			lhmClicked = 0;
			lnaClicked = 0;

			// The lists hold counter snapshots, the last one at index counter-1. Example: with
			// counter 3, index 2 is removed and index 1 is shown. With one or zero snapshots, undo
			// clears the game.
			if (counter >= 2) {
				counter--;

				grandTotalLanaHistory.remove(counter);
				grandTotalLahumHistory.remove(counter);
				lanaDetailsHistory.remove(counter);
				lahumDetailsHistory.remove(counter);

				grandTotalLana.setText(grandTotalLanaHistory
						.get(counter - 1).toString());
				grandTotalLahum.setText(grandTotalLahumHistory
						.get(counter - 1).toString());
				lanaDetails.setText(lanaDetailsHistory
						.get(counter - 1).toString());
				lahumDetails.setText(lahumDetailsHistory
						.get(counter - 1).toString());

				// The totals are taken back from the restored views, so they match the snapshot.
				totalLana = grandTotalLana.getText().toString();
				totalLahum = grandTotalLahum.getText().toString();
			} else {
				clearData();
			}
			// The files get the totals shown now, so a restart does not bring the undone step back.
			saveStatus("lana", totalLana);
			saveStatus("lahum", totalLahum);
			break;
		// Edit mode works only in the list layout, so that layout is forced visible. The reminder
		// image shows once per run.
		case 3:
			listView.setVisibility(View.VISIBLE);
			keyboardView.setVisibility(View.INVISIBLE);
			if (!reminded) {
				myWarning(R.drawable.reminder);
				reminded = true;
			}
			editFlag = true;
			recordButton.setTextColor(Color.RED);
			recordButton.setText(R.string.subtract);
			cancelButton.setVisibility(View.VISIBLE);

			lanaEditText.setText("");
			lahumEditText.setText("");

			break;
		case 4:
			 // Opens the ChoosePlayers activity with request code 0.
			 myIntent = new Intent(this, ChoosePlayers.class);
			 this.startActivityForResult(myIntent, 0);
			 break;
		}
		return true;

	}

	/**
	 * 151 is the highest total a game can keep; anything above it offers a new game. Every entry,
	 * from the fields, the keypad or a merge, checks it.
	 */
	private void newGameIfOver151() {
		if (Integer.parseInt(totalLana) > 151
				|| Integer.parseInt(totalLahum) > 151) {
			newGame();
		}
	}

	/**
	 * Asks for confirmation. Yes clears everything, asks for the dealer and resets the hand window
	 * and both merge flags; No leaves the game as it is, even when a total is already past 151.
	 */
	private void newGame() {

		new AlertDialog.Builder(this)
				.setTitle(" ")
				.setIcon(R.drawable.new_game)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								clearData();
								pickDealer();
								oneOfThemClicked = 0;
								lhmClicked = 0;
								lnaClicked = 0;
								// Combinable threads of the old game see game change and stop
								// setting their flags.
								game++;
								lhmCombine = false;
								lnaCombine = false;
								
							}
						})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}

						}).show();

	}

	/**
	 * Text warning, padded with spaces on both sides.
	 */
	public void myWarning(String msg) {
		new AlertDialog.Builder(this).setMessage("   " + msg + "   ")
				.setPositiveButton("Ok", null).show();
	}

	/**
	 * Warning made of an image only, with a blank title and an Ok button.
	 */
	public void myWarning(int resource) {
		new AlertDialog.Builder(this).setTitle(" ").setIcon(resource)
				.setPositiveButton("Ok", null).show();
	}

	/**
	 * Resets the game in memory: fields and details empty, totals "0", no snapshots, an empty
	 * dealer log, edit mode off and every entry control enabled. The files are left alone; the
	 * next saveHistory overwrites them.
	 */
	public void clearData() {

		input.setText("");

		grandTotalLanaHistory.clear();
		grandTotalLahumHistory.clear();
		lanaDetailsHistory.clear();
		lahumDetailsHistory.clear();

		lanaEditText.setText("");
		lahumEditText.setText("");

		grandTotalLana.setText("0");
		lanaDetails.setText("");
		grandTotalLahum.setText("0");
		lahumDetails.setText("");

		lanaEditText.requestFocus();

		totalLana = "0";
		totalLahum = "0";
		counter = 0;

		resetButtons();

		lanaEditText.setEnabled(true);
		lahumEditText.setEnabled(true);
		recordButton.setEnabled(true);

		changeDealerHistory = "";
		
		oneOfThemClicked = 0;

	}

	/**
	 * Leaves edit mode: the record button gets its normal label and black text back, and cancel is
	 * hidden.
	 */
	public void resetButtons() {
		editFlag = false;
		recordButton.setTextColor(Color.BLACK);
		recordButton.setText(R.string.record);
		cancelButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Records one step. counter goes up and the current details and grand totals are appended to
	 * the four lists. Both totals and the dealer are then written to their files in private mode,
	 * replacing the old contents; each write has its own try, so one failure does not stop the
	 * others.
	 */
	public void saveHistory() {

		counter++;
		lanaEditText.requestFocus();

		lanaDetailsHistory.add(lanaDetails.getText());
		lahumDetailsHistory.add(lahumDetails.getText());
		grandTotalLanaHistory.add(grandTotalLana.getText());
		grandTotalLahumHistory.add(grandTotalLahum.getText());

		try {
			FileOutputStream fos = openFileOutput("lana", MODE_PRIVATE);
			fos.write(grandTotalLana.getText().toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			FileOutputStream fos = openFileOutput("lahum", MODE_PRIVATE);
			fos.write(grandTotalLahum.getText().toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {

			FileOutputStream fos = openFileOutput("whoDealer", MODE_PRIVATE);

			fos.write(whoDealer.getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Replaces the newest snapshot with the current views instead of adding one, so counter stays
	 * the same, and writes the same three files as saveHistory. It also updates the error
	 * reporter's data and clears every input.
	 */
	public void reSaveHistory() {

		reporter.AddCustomData("N", lanaEditText.getText().toString());
		reporter.AddCustomData("H", lahumEditText.getText().toString());
		reporter.AddCustomData("S", String.valueOf(soundOn));
		reporter.AddCustomData("TN", totalLana);
		reporter.AddCustomData("TH", totalLahum);
		reporter.AddCustomData("C", String.valueOf(counter));

		lanaEditText.setText("");
		lahumEditText.setText("");
		input.setText("");
		lanaEditText.requestFocus();

		if (counter > 0) {
			lanaDetailsHistory.remove(lanaDetailsHistory.size() - 1);
			lahumDetailsHistory.remove(lahumDetailsHistory.size() - 1);
			grandTotalLanaHistory.remove(grandTotalLanaHistory.size() - 1);
			grandTotalLahumHistory.remove(grandTotalLahumHistory.size() - 1);
		}

		lanaDetailsHistory.add(lanaDetails.getText());
		lahumDetailsHistory.add(lahumDetails.getText());
		grandTotalLanaHistory.add(grandTotalLana.getText());
		grandTotalLahumHistory.add(grandTotalLahum.getText());

		try {
			FileOutputStream fos = openFileOutput("lana", MODE_PRIVATE);
			fos.write(grandTotalLana.getText().toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			FileOutputStream fos = openFileOutput("lahum", MODE_PRIVATE);
			fos.write(grandTotalLahum.getText().toString().getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			FileOutputStream fos = openFileOutput("whoDealer", MODE_PRIVATE);

			fos.write(whoDealer.getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Writes value to the named private file, replacing its contents. Errors are only logged.
	 */
	void saveStatus(String fileName, String value) {

		try {

			FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE);

			fos.write(value.getBytes());
			fos.close();

		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * The activity's own sensor methods stay empty; the shake logic lives in mSensorListener,
	 * which is the listener that gets registered.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

}
