/*
 * Drives the MIDlet through the Phone helper against the broker server that BrokerTest starts,
 * covering forgot password, login and its alerts, the version check, the expired password's reset,
 * change password and log out. Each test opens a fresh phone at the login form. It types into
 * fields by their labels, presses commands by their labels, and waits on screen titles or texts.
 * It then reads the server's market for the sessions and the stored passwords that the device's
 * requests leave behind.
 */
package com.mt.j2me.stocks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Forgot password, login, the expired password's reset, change password and log out, against
 * the broker server's replacement.
 */
public class AccountTest extends BrokerTest {

	/** Waits for Login's alert, checks that it stays over the screen it opened with, and presses OK. */
	private static void alertStaysOnTop(Phone phone, String text) throws Exception {
		// waitFor returns as soon as the alert's text shows; the half-second sleep lets any screen
		// the MIDlet sets next replace it, so the second check fails if the alert was covered
		// instead of staying on top.
		phone.waitFor(text);
		Thread.sleep(500);
		assertTrue(phone.text(), phone.text().contains(text));
		phone.press("OK");
	}

	@Test
	public void loginOpensTheMainMenuAndLoadsTheExchangeListThenLogOutReturnsToTheLoginForm() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.screenOf("CarouselCanvas");
		// The exchange list loads after the menu opens, so the loader's static getExchanges is
		// polled for up to 10 s; it is reached through the MIDlet's class loader because the
		// emulator loads the suite from target/stocks.jar, and null means not loaded yet.
		long end = System.currentTimeMillis() + 10000;
		Hashtable<?, ?> exchanges = null;
		while (exchanges == null && System.currentTimeMillis() < end) {
			exchanges = (Hashtable<?, ?>) phone.midlet().getClass().getClassLoader()
					.loadClass("com.mt.j2me.stocks.ExchangeListLoader2").getMethod("getExchanges").invoke(null);
			Thread.sleep(100);
		}
		assertNotNull(exchanges);
		assertTrue(exchanges.containsKey("1^2"));
		// A successful login leaves exactly one session on the server, and Log Out must close it.
		assertEquals(1, server.market().sessions.size());

		phone.menu("Log Out");
		phone.screen("Login");
		assertEquals(0, server.market().sessions.size());
	}

	@Test
	public void theStoredServerAddressStandsOverTheOnePackagedLater() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.screenOf("CarouselCanvas");
		// The second run's JAD points Server at an address that does not lead to the broker, so
		// reaching the carousel again shows the address stored on the first run is the one used.
		phone.restart("Server", "http://127.0.0.1:1/");
		phone.screen("Login");
		phone.login("DEMO", "demo@123", "trade@123");
		phone.screenOf("CarouselCanvas");
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndOkReturnsToTheLoginForm() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.login("DEMO", "wrong@123", "trade@123");
		phone.waitFor("Invalid login id or password.");
		phone.press("OK");
		phone.screen("Login");
		// A refused login must open no session.
		assertEquals(0, server.market().sessions.size());
	}

	@Test
	public void aPasswordNearExpiryIsAnnouncedAndTheMenuOpens() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.login("NEAR", "near@123", "trade@123");
		alertStaysOnTop(phone, "Change your password: it expires in 3 day(s).");
		phone.screenOf("CarouselCanvas");
	}

	@Test
	public void anExpiredPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		// This user's password has expired, so the login leads through the alert to the reset form
		// instead of the menu.
		phone.login("OLD", "old@1234", "trade@123");
		alertStaysOnTop(phone, "Your password has expired.");
		phone.screen("Reset New Password");

		phone.type("Old Password", "old@1234");
		phone.type("New Password", "old@1234");
		phone.type("Comfirm Password", "old@1234");
		phone.press("Submit");
		phone.waitFor("Old password should not be same as new password..");
		phone.press("OK");
		phone.screen("Reset New Password");

		phone.type("Old Password", "bad@1234");
		phone.type("New Password", "new@1234");
		phone.type("Comfirm Password", "new@1234");
		phone.press("Submit");
		phone.waitFor("Old password is incorrect.");
		phone.press("OK");
		phone.screen("Reset New Password");

		// Only the old password is retyped: the new and confirm fields still hold the values typed
		// before the previous alert.
		phone.type("Old Password", "old@1234");
		phone.press("Submit");
		phone.waitFor("Your password is successfully updated.");
		// The server holds the new password before the success alert is dismissed.
		assertEquals("new@1234", server.market().users.get("OLD").loginPassword);
		phone.press("OK");
		// After a reset the MIDlet returns to the login form, not the menu, so the new password is
		// tried with a fresh login.
		phone.screen("Login");
		phone.login("OLD", "new@1234", "trade@123");
		phone.screenOf("CarouselCanvas");
	}

	@Test
	public void anOldVersionGetsTheDownloadFormsAndNoContinuesTheLogin() throws Exception {
		// The pairs passed to atLoginForm replace the JAD's MIDlet-Version: 0.9.5 gets the
		// optional Download New Version form, 0.8.0 the Compulsory Download one.
		Phone phone = Phone.atLoginForm(server, "MIDlet-Version", "0.9.5");
		phone.login("DEMO", "demo@123", "trade@123");
		phone.screen("Download New Version");
		assertTrue(phone.text().contains("Version 1.0.0 is available."));
		assertTrue(phone.commands().contains("Download"));

		phone = Phone.atLoginForm(server, "MIDlet-Version", "0.8.0");
		phone.login("NEAR", "near@123", "trade@123");
		phone.screen("Compulsory Download");
		// No on the compulsory form still continues the login, so the expiry alert of this user
		// follows; only the alert's prefix is matched.
		phone.press("No");
		alertStaysOnTop(phone, "Change your password");
		phone.screenOf("CarouselCanvas");
	}

	@Test
	public void forgotPasswordRefusesABlankIdAndSendsAKnownOne() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.press("Forget Password");
		phone.screen("Forget Password");
		// Three ids are tried in the same form, which OK returns to after each alert: one the
		// server refuses, a known one, and an unknown one.
		phone.type("Please Enter your Login id", "0");
		phone.press("Submit");
		phone.waitFor("LoginId is incorrect.");
		phone.press("OK");
		phone.screen("Forget Password");

		phone.type("Please Enter your Login id", "DEMO");
		phone.press("Submit");
		phone.waitFor("Your password has been sent to your registered email-id.");
		phone.press("OK");
		phone.screen("Forget Password");

		phone.type("Please Enter your Login id", "NOBODY");
		phone.press("Submit");
		phone.waitFor("No user has this login id.");
	}

	@Test
	public void changePasswordChecksTheRulesAndStoresTheNewPassword() throws Exception {
		Phone phone = Phone.atLoginForm(server);
		phone.login("DEMO", "demo@123", "trade@123");
		phone.menu("Change Password");
		phone.screen("Change Password");
		// Each row holds the old, new and confirm values and a part of the expected alert: wrong
		// old password, too short, no special character, and a confirmation that differs.
		String[][] refused = {
				{ "demo@124", "next@123", "next@123", "Old Password is incorrect." },
				{ "demo@123", "n@1", "n@1", "New Password should be of minimum six characters." },
				{ "demo@123", "next1234", "next1234", "Password must be aphanumeric with atleast one special character." },
				{ "demo@123", "next@123", "next@124", "does not match" } };
		for (String[] r : refused) {
			phone.type("Old Password", r[0]);
			phone.type("New Password", r[1]);
			phone.type("Comfirm Password", r[2]);
			phone.press("Change Password");
			phone.waitFor(r[3]);
			phone.press("OK");
			phone.screen("Change Password");
		}
		phone.type("Old Password", "demo@123");
		phone.type("New Password", "next@123");
		phone.type("Comfirm Password", "next@123");
		phone.press("Change Password");
		phone.waitFor("Your password has changed.");
		assertEquals("next@123", server.market().users.get("DEMO").loginPassword);
	}
}
