/*
 * Checks Market and Trading against seed.txt: password-age codes at ages 39 to 46, numeric version
 * comparison, the lot multiple, and a stop-loss sell placed through handle that goes Open at 995
 * and fills at 1001.
 */
package broker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The stub's own rules: the password's age, the version compare, the lot and the stop-loss order. */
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

	@Test
	public void aContractsQuantityIsAMultipleOfItsLot() throws Exception {
		Market.Instrument nifty = new Market("seed.txt").instruments.get("35001^2^2");
		assertEquals("Quantity must be a multiple of the lot of 50.", Trading.check(nifty, 2, 30, 5200, 1, 0, 0));
		assertNull(Trading.check(nifty, 2, 100, 5200, 1, 0, 0));
	}

	@Test
	public void aStopLossOrderWaitsForItsTriggerThenFillsWhenThePriceCrossesIt() throws Exception {
		Market market = new Market("seed.txt");
		market.sessions.put("K1", market.users.get("DEMO"));
		Map<String, String> form = new HashMap<>();
		form.put("LoginKey", "K1");
		form.put("OEToken", "2885");
		form.put("OEDestination", "2");
		form.put("OEMarket", "1");
		form.put("OEBuySellIndicator", "2");
		form.put("OEVolume", "10");
		form.put("OEPrice", "1000.00");
		form.put("OEBookType", "2");
		form.put("OETriggerPrice", "1010.00");
		assertEquals("2|Order 5005 placed: sell 10 RELIANCE at 1000.00, Trigger Pending.\r\n", market.handle("AddOrder", form));
		Market.Instrument reliance = market.instruments.get("2885^2^1");
		reliance.price = 995.00;
		market.trading.tick();
		assertEquals("Open", market.trading.orders.get(0).status);
		reliance.price = 1001.00;
		market.trading.tick();
		assertEquals("Traded", market.trading.orders.get(0).status);

		form.put("OETriggerPrice", "990.00");
		assertEquals("1|Trigger price of a sell order must not be below its price.", market.handle("AddOrder", form));
	}
}
