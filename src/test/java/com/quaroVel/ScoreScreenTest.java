/*
 * Drives the score screen as launched, through its views, menu items by id, dialogs, and the
 * private files it keeps state in ("lana", "lahum", "whoDealer", "sound", "light"). The helpers
 * idle the main looper after each click so posted work and dialogs settle before assertions run.
 * Dialogs are told apart by their icon resource. The tests cover restore across starts and entry
 * by list and keypad with their limits. They also cover merging, the new-game offer, undo, edit,
 * the dealer marker, the layout, sound and light toggles, spoken totals, and the players menu
 * item.
 */
package com.quaroVel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The score screen's jobs, each driven through the launcher activity as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScoreScreenTest {

	/**
	 * Application context whose private files are the ones the activity reads and writes, so tests
	 * can seed and check state through it.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private quaroVel start() {
		return Robolectric.buildActivity(quaroVel.class).setup().get();
	}

	/**
	 * Runs the queued main-looper tasks, so dialogs and delayed handlers started by a click take
	 * effect before an assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(quaroVel a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * Fills both list-entry fields, then presses Button01, which records them (or subtracts them
	 * in edit mode).
	 */
	private static void record(quaroVel a, String lana, String lahum) {
		((TextView) a.findViewById(R.id.lanaEditText)).setText(lana);
		((TextView) a.findViewById(R.id.lahumEditText)).setText(lahum);
		click(a, R.id.Button01);
	}

	private static void keys(quaroVel a, int... ids) {
		for (int id : ids)
			click(a, id);
	}

	/**
	 * Menu ids as the tests use them: 1 new game, 2 undo, 3 edit, 4 players screen.
	 */
	private static void menu(quaroVel a, int item) {
		a.onOptionsItemSelected(new RoboMenuItem(item));
		idle();
	}

	private static String text(quaroVel a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The icon resource identifies which dialog is showing, for example new_game, combine or more.
	 */
	private static int dialogIcon() {
		return shadowOf(dialog()).getIconId();
	}

	private static void answer(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	/**
	 * Reads at most 50 bytes in one read; the stored values here are short numbers or single
	 * words.
	 */
	private String file(String name) throws IOException {
		FileInputStream in = context.openFileInput(name);
		byte[] buf = new byte[50];
		int len = in.read(buf);
		in.close();
		return new String(buf, 0, len);
	}

	private void write(String name, String value) throws IOException {
		FileOutputStream out = context.openFileOutput(name, 0);
		out.write(value.getBytes());
		out.close();
	}

	/**
	 * Polls up to 200 times at 10 ms, about 2 s in all, and returns quietly on timeout, so a flag
	 * that never turns true shows up as the next assertion failing.
	 */
	private static void waitUntil(BooleanSupplier flag) throws InterruptedException {
		for (int i = 0; i < 200 && !flag.getAsBoolean(); i++)
			Thread.sleep(10);
	}

	@Test
	public void firstStartWritesDefaultsAndNextStartRestoresTheGame() throws Exception {
		quaroVel first = start();
		assertEquals("0", text(first, R.id.grandTotalLana));
		assertEquals("0", text(first, R.id.grandTotalLahum));
		// A first start writes "d" as the dealer and shows the changelog dialog.
		assertEquals("d", file("whoDealer"));
		assertEquals(R.drawable.changelog, dialogIcon());

		// One entry moves the dealer from "d" to "r", which the second start reads back.
		record(first, "25", "7");
		ShadowAlertDialog.reset();

		quaroVel second = start();
		assertEquals("25", text(second, R.id.grandTotalLana));
		assertEquals("7", text(second, R.id.grandTotalLahum));
		// Restored details show "25" without the two-space indent that a live entry gets (compare
		// "  30" below).
		assertEquals("25", text(second, R.id.lanaDetails));
		assertEquals("r", second.whoDealer);
		// Dialogs were reset before the second start, so null means that start showed no
		// changelog.
		assertNull("the changelog shows once a version", dialog());
	}

	@Test
	public void listEntryAddsToBothSidesAndMovesTheDealer() throws Exception {
		quaroVel a = start();
		record(a, "30", "12");

		assertEquals("30", text(a, R.id.grandTotalLana));
		assertEquals("12", text(a, R.id.grandTotalLahum));
		assertEquals("  30", text(a, R.id.lanaDetails));
		assertEquals("  12", text(a, R.id.lahumDetails));
		assertEquals("30", file("lana"));
		assertEquals("12", file("lahum"));
		assertEquals("r", file("whoDealer"));
		// A successful entry clears the input field.
		assertEquals("", text(a, R.id.lanaEditText));
	}

	@Test
	public void listEntryRefusesEmptyTooLargeAndNonDigits() throws Exception {
		quaroVel a = start();

		// Two empty fields bring the no_empty dialog instead of recording 0 and 0.
		record(a, "", "");
		assertEquals(R.drawable.no_empty, dialogIcon());

		// 152 on either side is refused with the more dialog, and the refused field is cleared.
		record(a, "152", "");
		assertEquals(R.drawable.more, dialogIcon());
		assertEquals("", text(a, R.id.lanaEditText));

		record(a, "", "160");
		assertEquals(R.drawable.more, dialogIcon());
		assertEquals("", text(a, R.id.lahumEditText));

		// Neither total changes, so a valid 20 on the other side is dropped together with the
		// refused 1000.
		record(a, "1000", "20");
		assertEquals(R.drawable.more, dialogIcon());
		assertEquals("", text(a, R.id.lanaEditText));
		assertEquals("0", text(a, R.id.grandTotalLana));
		assertEquals("0", text(a, R.id.grandTotalLahum));

		TextView lana = a.findViewById(R.id.lanaEditText);
		lana.setText("12");
		// The field's input rules reject the minus sign, leaving the earlier "12".
		lana.setText("12-");
		assertEquals("12", lana.getText().toString());
	}

	@Test
	public void keypadBuildsTheBufferAndAddsToEachSide() throws Exception {
		quaroVel a = start();
		// Keys 1 and 2, then Backspace removes the 2 and key 5 follows, so the buffer text06 reads
		// "15".
		keys(a, R.id.ButtonOne, R.id.ButtonTwo, R.id.ButtonBackspace, R.id.ButtonFive);
		assertEquals("15", text(a, R.id.text06));
		click(a, R.id.ButtonLana);
		// Clear drops the 9, so lahum receives 20 and the buffer ends empty.
		keys(a, R.id.ButtonNine, R.id.ButtonClear, R.id.ButtonTwo, R.id.ButtonZero, R.id.ButtonLahum);

		assertEquals("15", text(a, R.id.grandTotalLana));
		assertEquals("20", text(a, R.id.grandTotalLahum));
		assertEquals("", text(a, R.id.text06));
		assertEquals("20", file("lahum"));
	}

	@Test
	public void keypadRefusesAsTheCodeSays() {
		quaroVel a = start();
		ShadowAlertDialog.reset();

		// An empty lahum entry does nothing, while an empty lana entry just below brings the more
		// dialog.
		click(a, R.id.ButtonLahum);
		assertNull("an empty lahum entry is ignored", dialog());

		click(a, R.id.ButtonLana);
		assertEquals(R.drawable.more, dialogIcon());

		// 152 typed on the keypad is refused, the buffer is cleared, and lahum stays at 0.
		keys(a, R.id.ButtonOne, R.id.ButtonFive, R.id.ButtonTwo, R.id.ButtonLahum);
		assertEquals(R.drawable.more, dialogIcon());
		assertEquals("", text(a, R.id.text06));
		assertEquals("0", text(a, R.id.grandTotalLahum));
	}

	@Test
	public void listEntryWithinTheWaitTimeMergesIntoTheLastOne() throws Exception {
		quaroVel a = start();
		record(a, "10", "");
		// The merge is offered only once lnaCombine is true, so the test waits for it before the
		// second entry.
		waitUntil(() -> a.lnaCombine);

		record(a, "5", "");
		assertEquals(R.drawable.combine, dialogIcon());
		answer(DialogInterface.BUTTON_POSITIVE);

		// Yes on the combine dialog folds 10 and 5 into one entry: details read "15", not a
		// two-line sum.
		assertEquals("15", text(a, R.id.grandTotalLana));
		assertEquals("15", text(a, R.id.lanaDetails));
		assertEquals("15", file("lana"));
	}

	@Test
	public void keypadMergeFoldsIntoTheLastThreeLineEntry() {
		quaroVel a = start();
		keys(a, R.id.ButtonThree, R.id.ButtonZero, R.id.ButtonLana);
		keys(a, R.id.ButtonTwo, R.id.ButtonZero, R.id.ButtonLana);
		// No keeps 20 as its own three-line entry under 30, shown as "  30", "+20", a rule, then "
		// 50".
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("  30\n+20\n_______\n  50", text(a, R.id.lanaDetails));

		keys(a, R.id.ButtonOne, R.id.ButtonZero, R.id.ButtonLana);
		// Yes folds 10 into the last addend, so +20 becomes +30 and the sum becomes 60.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("  30\n+30\n_______\n  60", text(a, R.id.lanaDetails));
		assertEquals("60", text(a, R.id.grandTotalLana));
	}

	@Test
	public void totalOver151OffersANewGameThatClearsAndAsksForTheDealer() throws Exception {
		// The totals are seeded before the start so that a small entry takes lana past 151.
		write("lana", "150");
		write("lahum", "40");
		write("whoDealer", "l");
		quaroVel a = start();

		record(a, "5", "");
		// 150 plus 5 gives 155, over 151, so a new game is offered; No keeps the game going.
		assertEquals(R.drawable.new_game, dialogIcon());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("155", text(a, R.id.grandTotalLana));

		ShadowAlertDialog.reset();
		keys(a, R.id.ButtonTwo, R.id.ButtonLana);
		// The keypad path makes the same offer: 155 plus 2 gives 157.
		assertEquals("keypad", R.drawable.new_game, dialogIcon());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("157", text(a, R.id.grandTotalLana));

		waitUntil(() -> a.lnaCombine);
		record(a, "5", "");
		answer(DialogInterface.BUTTON_POSITIVE);
		// A merge that lands over 151 offers a new game too: 157 plus 5 gives 162.
		assertEquals("merge", R.drawable.new_game, dialogIcon());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("162", text(a, R.id.grandTotalLana));

		menu(a, 1);
		// Yes on the new-game menu item clears totals and details, then asks for the dealer from
		// four choices.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0", text(a, R.id.grandTotalLana));
		assertEquals("", text(a, R.id.lanaDetails));
		assertEquals(R.drawable.dealer, dialogIcon());
		assertArrayEquals(new CharSequence[] {">", "^", "<", "Ana!"}, shadowOf(dialog()).getItems());
		// Choosing the second item, "^", stores "u" as the dealer.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("u", file("whoDealer"));
	}

	@Test
	public void undoGoesBackOneStepAndTurnsTheDealerBack() {
		quaroVel a = start();
		keys(a, R.id.ButtonOne, R.id.ButtonZero, R.id.ButtonLana);
		keys(a, R.id.ButtonTwo, R.id.ButtonLahum);
		assertEquals("r", a.whoDealer);

		// The first undo removes only the lahum 2 and leaves the dealer at "r"; the second removes
		// the 10 and returns it to "d".
		menu(a, 2);
		assertEquals("10", text(a, R.id.grandTotalLana));
		assertEquals("0", text(a, R.id.grandTotalLahum));
		assertEquals("r", a.whoDealer);

		menu(a, 2);
		assertEquals("0", text(a, R.id.grandTotalLana));
		assertEquals("d", a.whoDealer);
	}

	@Test
	public void editSubtractsAndRefusesABelowZeroResult() {
		quaroVel a = start();
		record(a, "40", "");
		ShadowAlertDialog.reset();

		menu(a, 3);
		assertEquals(R.drawable.reminder, dialogIcon());
		// Edit mode shows a reminder once and relabels Button01 as subtract.
		assertEquals(a.getString(R.string.subtract), text(a, R.id.Button01));

		record(a, "", "");
		assertEquals(R.drawable.no_empty_edit, dialogIcon());

		// Subtracting 50 from 40 would go below zero, so a toast shows and the total stays at 40.
		record(a, "50", "");
		assertEquals("Negative value!", ShadowToast.getTextOfLatestToast());
		assertEquals("40", text(a, R.id.grandTotalLana));

		record(a, "15", "");
		assertEquals("25", text(a, R.id.grandTotalLana));
		// A subtraction appears in the details as "-15" over a rule and the new total; after one
		// edit the button goes back to record.
		assertTrue(text(a, R.id.lanaDetails).endsWith("\n-15\n_______\n  25"));
		assertEquals(a.getString(R.string.record), text(a, R.id.Button01));

		ShadowAlertDialog.reset();
		menu(a, 3);
		assertNull("the reminder shows once", dialog());
		// Button02 leaves edit mode without subtracting and then hides itself.
		click(a, R.id.Button02);
		assertEquals(a.getString(R.string.record), text(a, R.id.Button01));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.Button02).getVisibility());
	}

	@Test
	public void dealerButtonMovesTheMarkerWhichUndoKeepsAndRestartRestores() throws Exception {
		quaroVel a = start();
		// The dealer button moves the marker from "d" to "r" and saves it; undo leaves it there
		// and a new start reads it back.
		click(a, R.id.dealerButton);
		assertEquals("r", file("whoDealer"));
		menu(a, 2);
		assertEquals("r", a.whoDealer);

		assertEquals("r", start().whoDealer);
	}

	@Test
	public void layoutToggleSwapsTheLayoutsAndIsRestored() {
		quaroVel a = start();
		click(a, R.id.ChangeViewButton);
		assertEquals(View.VISIBLE, a.findViewById(R.id.KeyboardLayout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ListLayout).getVisibility());

		quaroVel b = start();
		// The keyboard layout chosen on the first screen is what a new start shows.
		assertEquals(View.VISIBLE, b.findViewById(R.id.KeyboardLayout).getVisibility());
		assertEquals(View.INVISIBLE, b.findViewById(R.id.ListLayout).getVisibility());
	}

	@Test
	public void soundToggleIsSavedAndRestored() throws Exception {
		quaroVel a = start();
		// Turning sound off shows a toast, saves "off" and swaps the button image; a new start
		// reads soundOn as false.
		click(a, R.id.ImageButton01);
		assertEquals("Sound off!", ShadowToast.getTextOfLatestToast());
		assertEquals("off", file("sound"));
		assertEquals(R.drawable.speakeroff, shadowOf(a.findViewById(R.id.ImageButton01).getBackground()).getCreatedFromResId());

		assertFalse(start().soundOn);
	}

	@Test
	public void lightToggleHoldsTheWakeLockWhileVisible() throws Exception {
		// The controller lets the test drive pause, resume and stop on the same activity and wake
		// lock.
		ActivityController<quaroVel> controller = Robolectric.buildActivity(quaroVel.class).setup();
		quaroVel a = controller.get();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		click(a, R.id.keepLight);
		// Turning the light off releases the lock, saves "off" and swaps the bulb image.
		assertFalse(lock.isHeld());
		assertEquals("off", file("light"));
		assertEquals(R.drawable.bulb_off, shadowOf(a.findViewById(R.id.keepLight).getBackground()).getCreatedFromResId());

		click(a, R.id.keepLight);
		assertTrue(lock.isHeld());
		// With the light on, the lock is released on pause and stop and taken again on resume.
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		controller.pause().stop();
		assertFalse(lock.isHeld());
	}

	@Test
	public void announceAndShakeSpeakBothTotals() throws Exception {
		final List<DataSource> played = new ArrayList<DataSource>();
		// Records each data source a media player is given, and returns media info so that
		// playback can go ahead.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Delayed announcements left running by other tests speak from their own threads.
			if (Looper.myLooper() == Looper.getMainLooper())
				played.add(source);
			return new ShadowMediaPlayer.MediaInfo();
		});
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer must be added before the start so the screen can find it and register
		// for shakes.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		write("lana", "105");
		write("lahum", "40");
		write("whoDealer", "d");
		quaroVel a = start();

		click(a, R.id.ImageButton02);
		List<DataSource> expected = new ArrayList<DataSource>();
		// Announcing lana 105 and lahum 40 plays these three clips in this order.
		for (int clip : new int[] {R.raw.s5l, R.raw.bl, R.raw.s40h})
			expected.add(DataSource.toDataSource("android.resource://com.quaroVel/" + clip));
		assertEquals(expected, played);

		played.clear();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 17}).build());
		assertEquals(expected, played);
	}

	@Test
	public void playersItemOpensThePlayersScreen() {
		quaroVel a = start();
		// Menu item 4 starts ChoosePlayers through an intent; the test checks the class of the
		// activity that was started.
		menu(a, 4);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(ChoosePlayers.class.getName(), started.getComponent().getClassName());
	}
}
