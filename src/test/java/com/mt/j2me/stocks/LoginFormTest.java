/*
 * Checks the login form's refusals, which need no broker, and a server that accepts the connection
 * but never replies. pastSettings starts the MIDlet with Stocks.jad's properties, optionally
 * replaced, and leaves Settings for the login form.
 */
package com.mt.j2me.stocks;

import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The login's refusals on the device, and a request that gets no reply. */
public class LoginFormTest {

	@Test
	public void anEmptyIdOrPasswordIsRefusedOnTheDevice() throws Exception {
		Phone phone = Phone.pastSettings();
		phone.press("Login");
		phone.waitFor("Please enter a login ID.");
		phone.press("OK");
		phone.screen("Login");

		phone.type("Login :", "demo");
		phone.press("Login");
		phone.waitFor("Please enter a password.");
		phone.press("OK");
		phone.screen("Login");
	}

	@Test
	public void aServerThatNeverAnswersTimesOutAfterSixtySecondsAndOkRestarts() throws Exception {
		// The socket accepts connections so the request is sent, but nothing is ever written back;
		// try-with-resources closes it at the end.
		try (ServerSocket silent = new ServerSocket(0)) {
			Phone phone = Phone.pastSettings("Server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
			phone.type("Login :", "demo");
			phone.type("Login_Password :", "secret");
			phone.press("Login");
			Socket first = silent.accept();
			phone.screen("Progress Status");
			phone.press("Close");
			phone.screen("Login");

			// The first request was abandoned with Close; the second is timed from the press to
			// the timeout alert, which must come at 60 s give or take 2 s, within a 75 s wait.
			long asked = System.currentTimeMillis();
			phone.press("Login");
			Socket second = silent.accept();
			phone.waitFor("Connection Time Out! Please Try Again.", false, 75000);
			assertEquals(60, (System.currentTimeMillis() - asked) / 1000, 2);
			phone.press("OK");
			phone.screen("Login");
			first.close();
			second.close();
		}
	}
}
