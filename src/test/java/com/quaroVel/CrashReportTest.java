/*
 * Checks the crash path from start to mail, relying on a start of the score screen to make the
 * reporter the default handler. A recorded entry adds custom data to it, a direct call to that
 * handler writes one report file, the next start offers it through a chooser, and a third start
 * finds nothing left to send.
 */
package com.quaroVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An uncaught exception is kept with the custom data and offered by mail at the next start. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void crashIsOfferedByMailOnceAtTheNextStart() {
		quaroVel a = Robolectric.buildActivity(quaroVel.class).setup().get();
		assertNull("no report, no mail", shadowOf(a).getNextStartedActivity());
		((TextView) a.findViewById(R.id.lanaEditText)).setText("33");
		a.findViewById(R.id.Button01).performClick();

		// Calling the default handler directly writes the report the way a crash would, without
		// ending the test thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom"));

		quaroVel next = Robolectric.buildActivity(quaroVel.class).setup().get();
		Intent chooser = shadowOf(next).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("IllegalStateException: boom"));
		assertTrue(report, report.contains("com.quaroVel"));
		// Custom data lines are printed as "key: value", so these two lines come from pairs the
		// activity added after the entry of 33.
		assertTrue(report, report.contains("N: 33"));
		assertTrue(report, report.contains("View: LST"));
		// The two indexes match only if "boom" appears once, which shows the report was not
		// written twice even though two starts each set up a reporter.
		assertEquals("exactly one report", report.indexOf("boom"), report.lastIndexOf("boom"));

		quaroVel third = Robolectric.buildActivity(quaroVel.class).setup().get();
		// The second start deleted each file it read, so there is nothing left to offer.
		assertNull("a report is sent once", shadowOf(third).getNextStartedActivity());
	}
}
