/*
 * Drives the MIDlet through the Phone harness with no broker server. The first test goes from the
 * splash screen to Settings, saves a mobile type, checks the login form's commands, and restarts
 * to see the saved type again. The second test opens Help and then leaves by Back and Exit.
 */
package com.mt.j2me.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Start, Settings, Help and Exit, none of which needs the server. */
public class StartTest {

	@Test
	public void firstRunShowsSplashThenSettingsAndASavedSettingIsReadOnTheNextStart() throws Exception {
		Phone phone = Phone.start();
		assertEquals("SplashScreen", phone.waitFor("").getClass().getSimpleName());
		phone.screen("Settings");
		// On a first run the mobile type choice has Other selected.
		assertTrue(phone.text(), phone.text().contains("[Other]"));

		phone.choose("Select Mobile Type", "Blackberry");
		phone.press("Save");
		phone.waitFor("Settings updated successfully.");
		phone.press("OK");
		phone.screen("Settings");
		phone.press("Back");
		phone.screen("Login");
		assertTrue(phone.commands().containsAll(java.util.Arrays.asList("Login", "Indices",
				"Nifty Streaming", "Sensex Streaming", "Top 30 SENSEX Scrips",
				"Top 40 SENSEX Scrips", "Forget Password", "Settings", "Help", "Exit")));

		// After the restart the phone opens on Login rather than Settings, and Settings shows
		// Blackberry, so the saved choice outlives the restart.
		phone.restart();
		phone.screen("Login");
		phone.press("Settings");
		phone.screen("Settings");
		assertTrue(phone.text(), phone.text().contains("[Blackberry]"));
	}

	@Test
	public void helpShowsTheSettingsToCheckAndBackLeavesIt() throws Exception {
		Phone phone = Phone.pastSettings();
		phone.press("Help");
		phone.screen("Help");
		assertTrue(phone.text().contains("GPRS should be enabled"));
		phone.press("Back");
		phone.screen("Login");

		phone.press("Exit");
		assertFalse(phone.running());
	}
}
