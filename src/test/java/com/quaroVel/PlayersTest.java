/*
 * Drives the players screen the way the score screen's menu opens it. The first test checks that
 * fewer than four checked players are refused and that four are drawn without repeats. It also
 * checks that Generate switches between the list and the roulette, that the first slot is drawn
 * fairly, and that names and check marks survive a reopen. The second test checks that the startup
 * dialog keeps coming back until No is chosen.
 */
package com.quaroVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The players screen, started as the score screen's menu starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	/**
	 * TEXTS and CHECKS are matched by index, so name field i and check box i belong to the same
	 * player.
	 */
	private static final int[] TEXTS = {R.id.playerText01, R.id.playerText02, R.id.playerText03,
			R.id.playerText04, R.id.playerText05, R.id.playerText06};
	private static final int[] CHECKS = {R.id.playerCheck01, R.id.playerCheck02, R.id.playerCheck03,
			R.id.playerCheck04, R.id.playerCheck05, R.id.playerCheck06};
	/**
	 * Roulette slots in draw order; ROULETTE[0] is the first slot, which the fairness count reads.
	 */
	private static final int[] ROULETTE = {R.id.rouletteText1, R.id.rouletteText2,
			R.id.rouletteText3, R.id.rouletteText4};

	private ChoosePlayers open() {
		quaroVel score = Robolectric.buildActivity(quaroVel.class).setup().get();
		score.onOptionsItemSelected(new RoboMenuItem(4));
		Intent intent = shadowOf(score).getNextStartedActivity();
		// Clearing the score screen's dialogs here means getLatestAlertDialog afterwards can only
		// return one shown by the players screen.
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(ChoosePlayers.class, intent).setup().get();
	}

	private static String text(ChoosePlayers p, int id) {
		return ((TextView) p.findViewById(id)).getText().toString();
	}

	@Test
	public void generateDrawsFourDifferentCheckedPlayersAndChoicesAreKept() {
		ChoosePlayers p = open();
		for (int i = 0; i < TEXTS.length; i++)
			((TextView) p.findViewById(TEXTS[i])).setText("P" + i);
		// Only P0 to P2 are checked; three is below the minimum, so the first Generate must show
		// the toast and stay on the list.
		for (int i = 0; i < 3; i++)
			((CheckBox) p.findViewById(CHECKS[i])).setChecked(true);

		p.findViewById(R.id.generatePlayersButton).performClick();
		assertEquals("Please choose at least 4 players!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, p.findViewById(R.id.ScrollView).getVisibility());

		((CheckBox) p.findViewById(CHECKS[4])).setChecked(true);
		// With P4 checked, exactly four players are checked, P0, P1, P2 and P4, so each must be
		// drawn once; P3 has a name but no check.
		p.findViewById(R.id.generatePlayersButton).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.playersRouletteLayout).getVisibility());
		Set<String> drawn = new HashSet<String>();
		for (int id : ROULETTE)
			drawn.add(text(p, id));
		// Four different names in four slots means no player was drawn twice.
		assertEquals(4, drawn.size());
		List<String> checked = Arrays.asList("P0", "P1", "P2", "P4");
		assertTrue(drawn.toString(), checked.containsAll(drawn));

		// Pressing Generate while the roulette is showing goes back to the list instead of drawing
		// again.
		p.findViewById(R.id.generatePlayersButton).performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.ScrollView).getVisibility());
		assertEquals(View.INVISIBLE, p.findViewById(R.id.playersRouletteLayout).getVisibility());

		// Each of the four has the same odds for a slot: P0, first in the list, takes the first
		// slot about 500 times in 2000 draws (sd 19); with the ends at half odds, about 333.
		int first = 0;
		// Each pass draws, reads the first slot, then clicks again to return to the list, so the
		// next click draws fresh.
		for (int i = 0; i < 2000; i++) {
			p.findViewById(R.id.generatePlayersButton).performClick();
			if (text(p, ROULETTE[0]).equals("P0"))
				first++;
			p.findViewById(R.id.generatePlayersButton).performClick();
		}
		// The bound lies about 4 sd below 500, so a fair draw almost never fails, and about 5 sd
		// above 333 (sd near 17), so a draw that favours the middle slots fails.
		assertTrue("P0 drew first " + first + " times", first > 420);

		// A new score screen and players screen read back what the earlier one kept: the name P3
		// in the fourth field, the fifth box checked and the fourth not.
		ChoosePlayers again = open();
		assertEquals("P3", text(again, R.id.playerText04));
		assertTrue(((CheckBox) again.findViewById(CHECKS[4])).isChecked());
		assertFalse(((CheckBox) again.findViewById(CHECKS[3])).isChecked());
	}

	@Test
	public void startupDialogShowsUntilNoIsChosen() {
		open();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Choosing Yes and idling lets the choice be handled before the next open, which still
		// shows the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		open();
		assertNotNull("Yes keeps the dialog", ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// After No, opening the screen shows no dialog at all.
		open();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
