package broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;

import org.junit.Test;

/** The stub's own rules: the password's age against its expiry, and the version compare. */
public class MarketTest {

	@Test
	public void passwordAgeWarnsInTheLastFiveDaysAndExpiresAfterTheLast() throws Exception {
		Market market = new Market("seed.txt");
		Market.User user = market.users.get("DEMO");
		int[] ages = { 39, 40, 45, 46 };
		String[] codes = { null, "14", "15", "16" };
		for (int i = 0; i < ages.length; i++) {
			user.passwordSet = LocalDate.now().minusDays(ages[i]);
			String[] age = market.passwordAge(user);
			if (codes[i] == null) {
				assertNull(age);
			} else {
				assertEquals(codes[i], age[0]);
			}
		}
	}

	@Test
	public void versionsCompareByNumberNotByText() {
		assertEquals(1, Market.compareVersions("0.10.0", "0.9.0"));
		assertEquals(0, Market.compareVersions("1.0", "1.0.0"));
		assertEquals(-1, Market.compareVersions("0.9.5", "1.0.0"));
	}
}
