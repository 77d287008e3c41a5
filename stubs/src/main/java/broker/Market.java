/*
 * Stands in for the broker's trading server, which cannot be had: the state and rules of the
 * replacement. Every reply is laid out as the MIDlet's reading class reads it (ServerRequest
 * .parseTable: rows split on '~', cells on '|', the first character a status) and is computed
 * from this state. Not the broker's code.
 */
package broker;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class Market {

	/** Two characters that readers cutting substring(2, length - 2) drop from the end. */
	static final String END2 = "\r\n";
	/** One character that readers cutting substring(2, length - 1) drop from the end. */
	static final String END1 = "\n";

	public static final class User {
		public final String id;
		public String loginPassword;
		public final String transactionPassword;
		public LocalDate passwordSet;
		public final String name;
		public final String clientCode;
		public final List<Watch> watches = new ArrayList<>();
		public int defaultWatch;

		User(String[] f) {
			id = f[1];
			loginPassword = f[2];
			transactionPassword = f[3];
			passwordSet = LocalDate.now().minusDays(Integer.parseInt(f[4]));
			name = f[5];
			clientCode = f[6];
		}
	}

	public static final class Watch {
		public final int id;
		public final String name;
		/** The fields shown, in their order, each with its width. */
		public final List<int[]> columns = new ArrayList<>();
		/** The rows: each a row id (unique among all watches) and its contract. */
		public final List<Object[]> rows = new ArrayList<>();

		Watch(int id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/** A column the watches can show: its cell in a quote row, width and alignment. */
	public static final class Field {
		public final int id;
		public final String label;
		public final int index;
		public final int width;
		public final String alignRight;
		public final String mayHide;

		Field(String[] f) {
			id = Integer.parseInt(f[1]);
			label = f[2];
			index = Integer.parseInt(f[3]);
			width = Integer.parseInt(f[4]);
			alignRight = f[5];
			mayHide = f[6];
		}
	}

	/** A contract of the instrument master, with a price that moves on the stub's clock. */
	public static final class Instrument {
		public final int exchange, market;
		public final String token, symbol, series, type, expiry, strike, optionType, name;
		public final int lot;
		public final double close;
		public double price, open, high, low;
		public long volume;
		public int lastQuantity;

		Instrument(String[] f) {
			exchange = Integer.parseInt(f[1]);
			market = Integer.parseInt(f[2]);
			token = f[3];
			symbol = f[4];
			series = f[5];
			type = f[6];
			expiry = f[7];
			strike = f[8].isEmpty() ? "-1" : f[8];
			optionType = f[9];
			name = f[10];
			lot = Integer.parseInt(f[11]);
			close = Double.parseDouble(f[12]);
			price = open = high = low = close;
		}

		/** token^exchange^market: how the MIDlet keys a row and its stream updates. */
		public String key() {
			return token + "^" + exchange + "^" + market;
		}

		double tick() {
			return Math.max(0.05, Math.round(price * 0.0005 * 20) / 20.0);
		}

		/** Depth level 0..4: buy quantity, buy price, sell price, sell quantity. */
		String[] depth(int level) {
			return new String[] { String.valueOf(100 * (level + 1) + 25), money(price - tick() * (level + 1)),
					money(price + tick() * (level + 1)), String.valueOf(120 * (level + 1) + 10) };
		}

		/**
		 * The cells of a quote row, as ListArbitrageMarketWatch and the type 61 stream update
		 * lay them out, and as OrderScreen reads the row: exchange, market and token at 2 to 4
		 * (and the token again at 5), prices from 7 (the sell price at 16, the buy price at 19),
		 * the contract at 37 to 42 and 45, its lot at 46 and expiry at 53, and the row key last.
		 */
		String[] quote(String first, String rowId) {
			String[] best = depth(0);
			String[] cells = new String[56];
			java.util.Arrays.fill(cells, "");
			String[] head = { first, rowId, String.valueOf(exchange), String.valueOf(market), token, token, "",
					money(price), money(price - close), money((price - close) * 100 / close), best[0], best[1],
					best[2], best[3], String.valueOf(volume), money(open), best[1], money(high), money(low), best[2],
					money(close), name };
			System.arraycopy(head, 0, cells, 0, head.length);
			cells[37] = symbol;
			cells[38] = series;
			cells[39] = type;
			cells[40] = expiry;
			cells[41] = strike.equals("-1") ? "0.00" : money(Integer.parseInt(strike) / 100.0);
			cells[42] = optionType;
			cells[45] = symbol;
			cells[46] = String.valueOf(lot);
			cells[53] = expiry;
			cells[55] = key();
			return cells;
		}
	}

	/** A price that moves on the stub's clock: an index, a currency rate. */
	public static final class Quote {
		public final String key;
		public final String title;
		public final double close;
		public volatile double value;

		Quote(String key, String title, double value, double close) {
			this.key = key;
			this.title = title;
			this.value = value;
			this.close = close;
		}

		String value() {
			return money(value);
		}

		String change() {
			return money(value - close);
		}

		String percent() {
			return money((value - close) * 100 / close);
		}
	}

	public final Map<String, String> settings = new ConcurrentHashMap<>();
	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, User> sessions = new ConcurrentHashMap<>();
	public final Map<String, Quote> indices = new LinkedHashMap<>();
	public final Map<String, Quote> rates = new LinkedHashMap<>();
	public final Map<Integer, Field> fields = new LinkedHashMap<>();
	public final Map<String, Instrument> instruments = new LinkedHashMap<>();
	/** The public watches of the guest key, by id. */
	public final Map<Integer, Watch> publicWatches = new LinkedHashMap<>();
	/** Messages to a user (from, text), and broadcasts to everyone. */
	public final List<String[]> messages = new ArrayList<>();
	public final List<String> broadcasts = new ArrayList<>();
	/** The LoginKeys whose stream has had the messages and broadcasts, which go once a key. */
	final Set<String> greeted = new HashSet<>();
	private int nextId = 1000;
	/** Orders, trades, holdings, margin and portfolio. */
	public final Trading trading = new Trading(this);
	private final StringBuilder exchangeList = new StringBuilder();
	private String guestKey = "";
	private final Random random = new Random();
	private ScheduledExecutorService clock;

	Market(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
				case "setting": settings.put(f[1], f[2]); break;
				case "guest": guestKey = f[1]; break;
				case "user": users.put(f[1], new User(f)); break;
				case "watch": addSeedWatch(f); break;
				case "field": fields.put(Integer.parseInt(f[1]), new Field(f)); break;
				case "instrument":
					Instrument instrument = new Instrument(f);
					instruments.put(instrument.key(), instrument);
					break;
				case "message": messages.add(new String[] { f[1], f[2], f[3] }); break;
				case "broadcast": broadcasts.add(f[1]); break;
				case "index": indices.put(f[1], new Quote(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]))); break;
				case "fx": rates.put(f[1], new Quote(f[1], f[1], Double.parseDouble(f[2]), Double.parseDouble(f[3]))); break;
				case "exchangeList": exchangeList.append(line.substring(f[0].length() + 1)); break;
				default:
					if (!trading.seed(f)) {
						throw new IOException("unknown seed record: " + line);
					}
			}
		}
	}

	private void addSeedWatch(String[] f) {
		Watch watch = new Watch(Integer.parseInt(f[2]), f[3]);
		for (String id : f[5].split(",")) {
			Field field = fields.get(Integer.parseInt(id));
			watch.columns.add(new int[] { field.id, field.width });
		}
		for (String key : f[6].split(",")) {
			String[] k = key.split("\\^");
			watch.rows.add(new Object[] { nextId++, instruments.get(k[2] + "^" + k[0] + "^" + k[1]) });
		}
		if (f[1].equals("*")) {
			publicWatches.put(watch.id, watch);
			return;
		}
		User owner = users.get(f[1]);
		owner.watches.add(watch);
		if ("Y".equals(f[4])) {
			owner.defaultWatch = watch.id;
		}
	}

	/** Every second each price takes a random step of at most 0.1%. */
	void startClock() {
		clock = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "market clock");
			t.setDaemon(true);
			return t;
		});
		clock.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	public void stopClock() {
		clock.shutdownNow();
	}

	synchronized void tick() {
		for (Quote q : indices.values()) {
			q.value = q.value * (1 + (random.nextDouble() - 0.5) / 500);
		}
		for (Quote q : rates.values()) {
			q.value = q.value * (1 + (random.nextDouble() - 0.5) / 500);
		}
		for (Instrument i : instruments.values()) {
			i.price = Math.max(i.tick(), Math.round((i.price + i.tick() * (random.nextInt(5) - 2)) / i.tick()) * i.tick());
			i.high = Math.max(i.high, i.price);
			i.low = Math.min(i.low, i.price);
			i.lastQuantity = 25 * (1 + random.nextInt(8));
			i.volume += i.lastQuantity;
		}
		trading.tick();
	}

	static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	static String row(Object... cells) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < cells.length; i++) {
			s.append(i == 0 ? "" : "|").append(cells[i]);
		}
		return s.toString();
	}

	static String table(String... rows) {
		return String.join("~", rows);
	}

	/** The reply to one request, or null for a name the server does not serve. */
	public synchronized String handle(String name, Map<String, String> form) {
		switch (name) {
			case "LoginServlet": return login(form);
			case "ForgotPassword": return forgotPassword(form);
			case "ChangePassword": return changePassword(form);
			case "Logout": return logout(form);
			case "GetIndicesDetails": return indicesDetails(form, '3');
			case "IndiceDetails": return indicesDetails(form, '0');
			case "ForeignExchange": return foreignExchange(form);
			case "jsp/newmw/ExpiryDateAndList.html": return exchangeList.toString();
			case "ListArbitrageMarketWatch": return listWatch(form);
			case "PreAddArbitrageMarketWatch": return preAddWatch(form);
			case "AddArbitrageMarketWatch": return addWatch(form);
			case "DeleteMarketWatch": return deleteWatch(form);
			case "SetDefaultMarketWatchForUser": return setDefaultWatch(form);
			case "AddArbitrageMarketWatchTokens": return addToken(form);
			case "DeleteArbitrageMarketWatchTokens": return deleteToken(form);
			case "EditArbitrageMarketWatchTokens": return orderTokens(form);
			case "PreEditArbitrageMarketWatch": return preEditWatch(form);
			case "EditArbitrageMarketWatch": return editWatch(form);
			case "GetMarketByPrice": return marketByPrice(form);
			case "SecuritiesSearch": return searchSecurities(form);
			case "ContractsSearch": return searchContracts(form, 2, 2, false);
			case "BSEFOContractsSearch": return searchContracts(form, 1, 2, true);
			case "BSECurrencyContractsSearch": return searchContracts(form, 1, 4, false);
			case "NSECurrencyContractsSearch": return searchContracts(form, 2, 4, false);
			case "NCDEXContractsSearch": return searchContracts(form, 3, 3, false);
			case "NMCEContractsSearch": return searchContracts(form, 4, 3, false);
			case "MCXContractsSearch": return searchContracts(form, 5, 3, false);
			case "MCXCurrencyContractsSearch": return searchContracts(form, 5, 4, false);
			default: return trading.handle(name, form);
		}
	}

	/** -1, 0 or 1 as dotted version a is older than, equal to or newer than b. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * The password's age against the expiry days: null while it has more than five days left,
	 * else code 14 (days left), 15 (last day) or 16 (expired) with its message.
	 */
	String[] passwordAge(User user) {
		long left = Integer.parseInt(settings.get("passwordExpiryDays"))
				- ChronoUnit.DAYS.between(user.passwordSet, LocalDate.now());
		if (left > 5) {
			return null;
		} else if (left > 0) {
			return new String[] { "14", "Change your password: it expires in " + left + " day(s)." };
		} else if (left == 0) {
			return new String[] { "15", "Change your password: it expires today." };
		}
		return new String[] { "16", "Your password has expired. Please set a new one." };
	}

	private String login(Map<String, String> form) {
		User user = users.get(form.getOrDefault("USLOGINID", ""));
		if (user == null || !user.loginPassword.equals(form.get("USPassword"))) {
			return "1|Invalid login id or password." + END2;
		}
		if (!user.transactionPassword.equals(form.get("USTransactionPassword"))) {
			return "1|Invalid transaction password." + END2;
		}
		String key = "K" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		sessions.put(key, user);
		String sent = form.getOrDefault("mobileVersionNumber", "0");
		String latest = settings.get("latestVersion");
		String first = row("0", "Login Successful");
		if (compareVersions(sent, latest) < 0) {
			String compulsory = compareVersions(sent, settings.get("minimumVersion")) < 0 ? "0" : "1";
			first = row("2", latest, sent, compulsory, settings.get("downloadUrl"),
					"Version " + latest + " is available.");
		}
		List<String> rows = new ArrayList<>();
		rows.add(first);
		rows.add(row(user.clientCode, key, user.name));
		StringBuilder watches = new StringBuilder().append(user.watches.size());
		for (Watch w : user.watches) {
			watches.append('|').append(w.id).append('|').append(w.id == user.defaultWatch ? "Y" : "N")
					.append('|').append(w.name);
		}
		rows.add(watches.toString());
		rows.add(String.valueOf(user.defaultWatch));
		rows.add(row(user.id));
		String[] age = passwordAge(user);
		if (age != null) {
			rows.add(row(age[0], age[1]));
		}
		rows.add("0");
		rows.add("");
		rows.add("");
		rows.add("");
		// the index block: keys, two spare rows, titles, a spare row, side, value, change
		List<String> keys = new ArrayList<>(), titles = new ArrayList<>(), sides = new ArrayList<>(),
				values = new ArrayList<>(), changes = new ArrayList<>();
		for (Quote q : indices.values()) {
			keys.add(q.key);
			titles.add(q.title);
			sides.add(keys.size() == 1 ? "L" : keys.size() == 2 ? "R" : "-");
			values.add(q.value());
			changes.add(q.change());
		}
		rows.add(String.join("|", keys));
		rows.add("");
		rows.add("");
		rows.add(String.join("|", titles));
		rows.add("");
		rows.add(String.join("|", sides));
		rows.add(String.join("|", values));
		rows.add(String.join("|", changes));
		// an empty last row takes the two characters the version reply's reader cuts
		rows.add(END2);
		return table(rows.toArray(new String[0]));
	}

	private String forgotPassword(Map<String, String> form) {
		if (users.get(form.getOrDefault("txtUsername", "").trim()) == null) {
			return "1|No user has this login id." + END1;
		}
		return "0|Password sent";
	}

	private String changePassword(Map<String, String> form) {
		User user = sessions.get(form.getOrDefault("LoginKey", ""));
		if (user == null) {
			return "21Your session has ended. Please login again." + END2;
		}
		String next = form.getOrDefault("PHPassword", "");
		if (!user.loginPassword.equals(form.get("OldPassword"))) {
			return "21Old password is incorrect." + END2;
		}
		if (!next.equals(form.get("ConfirmPassword"))) {
			return "21New and confirm password do not match." + END2;
		}
		if (next.equals(user.loginPassword) || next.length() < 6) {
			return "21The new password must differ from the old one and have at least six characters." + END2;
		}
		user.loginPassword = next;
		user.passwordSet = LocalDate.now();
		return "0|Password changed";
	}

	private String logout(Map<String, String> form) {
		if (sessions.remove(form.getOrDefault("LoginKey", "")) == null) {
			return "1|Not logged in." + END2;
		}
		return "0|Logged out";
	}

	/**
	 * The pre-login streaming watch (MWID sent) gets its two index values in rows 1 and 2;
	 * otherwise a grid: row 0 holds the row count and the column count, row 1 the titles,
	 * row 3 the widths, and rows from 5 the indices.
	 */
	private String indicesDetails(Map<String, String> form, char status) {
		List<Quote> list = new ArrayList<>(indices.values());
		if (form.containsKey("MWID")) {
			if (!guestKey.equals(form.get("LoginKey")) && !sessions.containsKey(form.get("LoginKey"))) {
				return "1|Invalid login key." + END2;
			}
			return table(row(status, "Indices"), row(list.get(0).title, list.get(0).value()),
					row(list.get(1).title, list.get(1).value()));
		}
		return grid(status, "Indices", new String[] { "Index", "Value", "Change", "%Chg" }, list, true);
	}

	private String foreignExchange(Map<String, String> form) {
		if (!sessions.containsKey(form.getOrDefault("LoginKey", ""))) {
			return "1|Invalid login key." + END2;
		}
		return grid('0', "Foreign Exchange", new String[] { "Currency", "Rate", "Change" },
				new ArrayList<>(rates.values()), false);
	}

	private static String grid(char status, String title, String[] columns, List<Quote> quotes, boolean percent) {
		List<String> rows = new ArrayList<>();
		rows.add(row(status, title, quotes.size(), columns.length));
		rows.add(String.join("|", columns));
		rows.add("");
		String[] widths = new String[columns.length];
		java.util.Arrays.fill(widths, "60");
		rows.add(String.join("|", widths));
		rows.add("");
		for (Quote q : quotes) {
			rows.add(percent ? row(q.title, q.value(), q.change(), q.percent()) : row(q.title, q.value(), q.change()));
		}
		return table(rows.toArray(new String[0]));
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Whether the exchange list's trademapping ("exchange,market|...") lets the pair trade. */
	boolean tradeAllowed(int exchange, int market) {
		String list = exchangeList.substring(exchangeList.indexOf("trademapping~") + "trademapping~".length());
		for (String pair : list.split("\\|")) {
			if (pair.equals(exchange + "," + market)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the key may stream: a session's, or the guest key. */
	boolean validKey(String key) {
		return guestKey.equals(key) || sessions.containsKey(key);
	}

	/** The key's watch with the id: the user's own, or for the guest key a public one. */
	Watch watch(String key, String id) {
		if (guestKey.equals(key)) {
			return publicWatches.get(number(id, -1));
		}
		User user = sessions.get(key == null ? "" : key);
		for (Watch w : user == null ? new ArrayList<Watch>() : user.watches) {
			if (w.id == number(id, -1)) {
				return w;
			}
		}
		return null;
	}

	/** The watch header row, as ListArbitrageMarketWatch and PreEditArbitrageMarketWatch share it. */
	private static String watchHeader(Watch w, String owner) {
		return row(w.id, owner, w.name, "1", "3", "", "", "", "", "", "", "", w.name + "^0^0", "1", "1", "N", "1");
	}

	/**
	 * A watch as MarketWatchScreen.buildTable reads it: header, column count and columns (label
	 * at 4, width 6, alignment 7, the quote cell 10), row count and quote rows, row count and
	 * the rows' ids and keys.
	 */
	String listing(Watch w, String status, String owner) {
		List<String> rows = new ArrayList<>();
		rows.add(row("0", status));
		rows.add(watchHeader(w, owner));
		rows.add(row("C", w.id, w.columns.size()));
		for (int p = 0; p < w.columns.size(); p++) {
			Field f = fields.get(w.columns.get(p)[0]);
			rows.add(row(f.id, w.id, 0, p, f.label, "", w.columns.get(p)[1], f.alignRight, "Y", "", f.index));
		}
		rows.add(row("R", w.id, w.rows.size()));
		for (Object[] r : w.rows) {
			rows.add(row((Object[]) ((Instrument) r[1]).quote("Q", r[0].toString())));
		}
		rows.add(row("S", w.id, w.rows.size()));
		for (Object[] r : w.rows) {
			Instrument i = (Instrument) r[1];
			rows.add(row(r[0], i.exchange, i.market, i.token, "1"));
		}
		return table(rows.toArray(new String[0]));
	}

	private String listWatch(Map<String, String> form) {
		Watch w = watch(form.get("LoginKey"), form.get("MWID"));
		if (w == null) {
			return "1|No such market watch." + END2;
		}
		User user = sessions.get(form.get("LoginKey"));
		return listing(w, "OK", user == null ? "guest" : user.id);
	}

	/** The fields a new watch may show: id, label, "0" where it cannot be left out, "1" preselected. */
	private String preAddWatch(Map<String, String> form) {
		if (sessions.get(form.getOrDefault("LoginKey", "")) == null) {
			return "1|Invalid login key." + END2;
		}
		List<String> rows = new ArrayList<>();
		rows.add(row("0", "OK", fields.size()));
		for (Field f : fields.values()) {
			rows.add(row(f.id, "", f.label, f.mayHide, f.mayHide.equals("0") ? "1" : "0"));
		}
		return table(rows.toArray(new String[0]));
	}

	/** The fields sent as MWFFieldIdN with MWFPositionN (and MWFFIELD3N, the width), in position order. */
	private List<int[]> sentColumns(Map<String, String> form) {
		List<int[]> columns = new ArrayList<>();
		for (int n = 0; n < number(form.getOrDefault("numberofmarketwatchfields", "0"), 0); n++) {
			Field f = fields.get(number(form.getOrDefault("MWFFieldId" + n, ""), -1));
			if (f != null) {
				int width = number(form.getOrDefault("MWFFIELD3" + n, ""), f.width);
				columns.add(new int[] { f.id, width > 0 ? width : f.width, number(form.get("MWFPosition" + n), n) });
			}
		}
		columns.sort((a, b) -> Integer.compare(a[2], b[2]));
		return columns;
	}

	private String addWatch(Map<String, String> form) {
		User user = sessions.get(form.getOrDefault("LoginKey", ""));
		String name = form.getOrDefault("MWName", "").trim();
		if (user == null || name.isEmpty()) {
			return "1|A market watch needs a name." + END2;
		}
		Watch w = new Watch(nextId++, name);
		for (int[] c : sentColumns(form)) {
			w.columns.add(new int[] { c[0], c[1] });
		}
		user.watches.add(w);
		return table(row("0", "Market Watch Added"), row(w.id, user.id, w.name));
	}

	private String deleteWatch(Map<String, String> form) {
		User user = sessions.get(form.getOrDefault("LoginKey", ""));
		Watch w = watch(form.get("LoginKey"), form.get("MWID"));
		if (user == null || w == null) {
			return "1|No such market watch." + END2;
		}
		user.watches.remove(w);
		return row("0", "Market Watch Deleted Successfully");
	}

	private String setDefaultWatch(Map<String, String> form) {
		User user = sessions.get(form.getOrDefault("LoginKey", ""));
		Watch w = watch(form.get("LoginKey"), form.get("marketwatchid"));
		if (user == null || w == null) {
			return "1|No such market watch." + END2;
		}
		user.defaultWatch = w.id;
		return row("0", "Default Marketwatch is successfully set");
	}

	/** Whether the contract matches every criterion given; an empty one, "-1" or "XX" matches all. */
	static boolean matches(Instrument i, String series, String type, String expiry, String strike, String optionType) {
		return (series.isEmpty() || i.series.equalsIgnoreCase(series)) && (type.isEmpty() || i.type.equals(type))
				&& (expiry.isEmpty() || i.expiry.equals(expiry))
				&& (strike.isEmpty() || strike.equals("-1") || i.strike.equals(strike))
				&& (optionType.isEmpty() || optionType.equals("XX") || i.optionType.equals(optionType));
	}

	/** The first contract of the exchange and market with the symbol that matches the criteria. */
	Instrument find(int exchange, int market, String symbol, String series, String type, String expiry,
			String strike, String optionType) {
		for (Instrument i : instruments.values()) {
			if (i.exchange == exchange && i.market == market && i.symbol.equalsIgnoreCase(symbol.trim())
					&& matches(i, series, type, expiry, strike, optionType)) {
				return i;
			}
		}
		return null;
	}

	private String addToken(Map<String, String> form) {
		Watch w = watch(form.get("LoginKey"), form.get("MWTMWID0"));
		if (w == null || !sessions.containsKey(form.get("LoginKey"))) {
			return "1|No such market watch." + END2;
		}
		String symbol = form.getOrDefault("SCSymbol0", "");
		Instrument i = find(number(form.getOrDefault("MWTEXID0", ""), -1), number(form.getOrDefault("MWTSegmentId0", ""), -1),
				symbol, form.getOrDefault("SCSeries0", ""), form.getOrDefault("NCNInstrumentName0", ""),
				form.getOrDefault("NCNExpiryDate0", ""), form.getOrDefault("NCNStrikePrice0", ""),
				form.getOrDefault("NCNOptionType0", ""));
		if (i == null) {
			return "1|No contract " + symbol + " in that market." + END2;
		}
		for (Object[] r : w.rows) {
			if (r[1] == i) {
				return "1|" + i.symbol + " is already in the market watch." + END2;
			}
		}
		w.rows.add(new Object[] { nextId++, i });
		return row("0", "Record Added Successfully");
	}

	/** The key's watch that holds the row id, or null. */
	private Watch watchOfRow(String key, int rowId) {
		User user = sessions.get(key == null ? "" : key);
		List<Watch> watches = new ArrayList<>(user == null ? new ArrayList<Watch>() : user.watches);
		if (guestKey.equals(key)) {
			watches.addAll(publicWatches.values());
		}
		for (Watch w : watches) {
			for (Object[] r : w.rows) {
				if ((Integer) r[0] == rowId) {
					return w;
				}
			}
		}
		return null;
	}

	private String deleteToken(Map<String, String> form) {
		int rowId = number(form.getOrDefault("MWTID0", ""), -1);
		Watch w = watchOfRow(form.get("LoginKey"), rowId);
		if (w == null || !sessions.containsKey(form.get("LoginKey"))) {
			return "1|No such market watch row." + END2;
		}
		w.rows.removeIf(r -> (Integer) r[0] == rowId);
		return listing(w, "Record Deleted Successfully", sessions.get(form.get("LoginKey")).id);
	}

	/** Stores the row order sent as MWTIDn with MWTRowNon. */
	private String orderTokens(Map<String, String> form) {
		Watch w = watch(form.get("LoginKey"), form.get("MWID"));
		if (w == null || !sessions.containsKey(form.get("LoginKey"))) {
			return "1|No such market watch." + END2;
		}
		List<Object[]> ordered = new ArrayList<>(w.rows);
		Map<Integer, Integer> place = new LinkedHashMap<>();
		for (int n = 0; n < number(form.getOrDefault("rowcount", "0"), 0); n++) {
			place.put(number(form.getOrDefault("MWTID" + n, ""), -1), number(form.getOrDefault("MWTRowNo" + n, ""), n));
		}
		ordered.sort((a, b) -> Integer.compare(place.getOrDefault((Integer) a[0], Integer.MAX_VALUE),
				place.getOrDefault((Integer) b[0], Integer.MAX_VALUE)));
		w.rows.clear();
		w.rows.addAll(ordered);
		return row("0", "Record Updated Successfully");
	}

	/**
	 * As MarketWatchEditScreen reads it: header, the shown fields (id, row state, leg, position,
	 * field id, label), then every field (id, its place in the master, label).
	 */
	private String preEditWatch(Map<String, String> form) {
		Watch w = watch(form.get("LoginKey"), form.get("MWID"));
		if (w == null || !sessions.containsKey(form.get("LoginKey"))) {
			return "1|No such market watch." + END2;
		}
		List<String> rows = new ArrayList<>();
		rows.add(row("0", "OK"));
		rows.add(watchHeader(w, sessions.get(form.get("LoginKey")).id));
		rows.add(row("F", w.id, w.columns.size()));
		for (int p = 0; p < w.columns.size(); p++) {
			Field f = fields.get(w.columns.get(p)[0]);
			rows.add(row(f.id, "1", "0", p, f.id, f.label));
		}
		rows.add(row("G", w.id, fields.size()));
		int place = 0;
		for (Field f : fields.values()) {
			rows.add(row(f.id, place++, f.label));
		}
		return table(rows.toArray(new String[0]));
	}

	/** Stores the shown fields with their positions and widths; replies with them as saved. */
	private String editWatch(Map<String, String> form) {
		Watch w = watch(form.get("LoginKey"), form.get("MWID"));
		List<int[]> columns = sentColumns(form);
		if (w == null || !sessions.containsKey(form.get("LoginKey")) || columns.isEmpty()) {
			return "1|The market watch was not saved." + END2;
		}
		w.columns.clear();
		List<String> rows = new ArrayList<>();
		rows.add(row("0", "Record Updated Successfully"));
		rows.add(watchHeader(w, sessions.get(form.get("LoginKey")).id));
		rows.add(row("F", w.id, columns.size()));
		for (int p = 0; p < columns.size(); p++) {
			w.columns.add(new int[] { columns.get(p)[0], columns.get(p)[1] });
			rows.add(row(columns.get(p)[0], columns.get(p)[0], "0", p, columns.get(p)[0],
					fields.get(columns.get(p)[0]).label, "", "", "", "", "", "", "", "1"));
		}
		return table(rows.toArray(new String[0]));
	}

	static final int[][] DEPTH_REPLY = { { 21, 22, 37, 36 }, { 24, 25, 40, 39 }, { 27, 28, 43, 42 }, { 30, 31, 46, 45 }, { 33, 34, 49, 48 } };
	static final int[][] DEPTH_UPDATE = { { 15, 16, 31, 30 }, { 18, 19, 34, 33 }, { 21, 22, 37, 36 }, { 24, 25, 40, 39 }, { 27, 28, 43, 42 } };
	static final int[] DETAIL_REPLY = { 51, 52, 18, 14, 19, 20, 13, 62, 61, 17, 55, 56, 54, 53, 58, 57, 63 };
	static final int[] DETAIL_UPDATE = { 45, 46, 12, 8, 13, 14, 7, 53, 59, 11, 49, 50, 48, 47, 52, 51, 61 };

	/**
	 * A contract's five-level depth and details, at the places MarketByPriceScreen reads them:
	 * in GetMarketByPrice's quote row (reply) or in a type 60 stream update.
	 */
	String[] depthCells(Instrument i, boolean reply) {
		String[] cells = new String[64];
		java.util.Arrays.fill(cells, "");
		cells[0] = reply ? "M" : "60";
		cells[2] = String.valueOf(i.exchange);
		cells[3] = String.valueOf(i.market);
		cells[4] = i.token;
		if (reply) {
			cells[8] = i.symbol;
			cells[9] = i.series.isEmpty() ? i.expiry : i.series;
		}
		long buys = 0, sells = 0;
		for (int level = 0; level < 5; level++) {
			String[] d = i.depth(level);
			buys += Long.parseLong(d[0]);
			sells += Long.parseLong(d[3]);
			for (int c = 0; c < 4; c++) {
				cells[(reply ? DEPTH_REPLY : DEPTH_UPDATE)[level][c]] = d[c];
			}
		}
		String time = java.time.LocalTime.now().withNano(0).toString();
		String[] details = { String.valueOf(buys), String.valueOf(sells), String.valueOf(i.lastQuantity), money(i.price),
				time, money((i.high + i.low + i.price) / 3), String.valueOf(i.volume), money(i.volume * i.price / 100000),
				time, money(i.price - i.close), money(i.high), money(i.low), money(i.open), money(i.close),
				money(i.high * 1.2), money(i.low * 0.8), money(i.close * 0.8) + "-" + money(i.close * 1.2) };
		for (int d = 0; d < details.length; d++) {
			cells[(reply ? DETAIL_REPLY : DETAIL_UPDATE)[d]] = details[d];
		}
		return cells;
	}

	private String marketByPrice(Map<String, String> form) {
		Instrument i = instruments.get(form.getOrDefault("marketbypricetoken", "") + "^"
				+ form.getOrDefault("marketbypricesource", "") + "^" + form.getOrDefault("marketbypricesegment", ""));
		if (i == null || !validKey(form.get("LoginKey"))) {
			return "1|No such contract." + END2;
		}
		return table(row("0", "OK"), "", "", "", "", row((Object[]) depthCells(i, true)));
	}

	/** Equity contracts by symbol (and series): symbol, name, series, token, the other exchange's token. */
	private String searchSecurities(Map<String, String> form) {
		if (!sessions.containsKey(form.getOrDefault("LoginKey", ""))) {
			return "1|Invalid login key." + END2;
		}
		List<String> rows = new ArrayList<>();
		rows.add(row("0", "OK"));
		int exchange = number(form.getOrDefault("exchange", ""), -1);
		String symbol = form.getOrDefault("symbol", "").trim().toUpperCase(Locale.ROOT);
		String series = form.getOrDefault("series", "").trim();
		int n = 1;
		for (Instrument i : instruments.values()) {
			if (i.exchange == exchange && i.market == 1 && i.symbol.startsWith(symbol)
					&& (series.isEmpty() || i.series.equalsIgnoreCase(series))) {
				Instrument other = find(3 - exchange, 1, i.symbol, "", "", "", "", "");
				rows.add(row(n++, i.symbol, i.name, i.series, i.token, other == null ? "" : other.token));
			}
		}
		return table(rows.toArray(new String[0]));
	}

	/**
	 * Derivative contracts of one exchange and market that match the fields sent: token,
	 * instrument type, symbol, expiry, strike, option type. BSE's F&O reader drops one more row.
	 */
	private String searchContracts(Map<String, String> form, int exchange, int market, boolean spareRow) {
		if (!sessions.containsKey(form.getOrDefault("LoginKey", ""))) {
			return "1|Invalid login key." + END2;
		}
		List<String> rows = new ArrayList<>();
		rows.add(row("0", "OK"));
		String symbol = form.getOrDefault("symbol", "").trim().toUpperCase(Locale.ROOT);
		int n = 1;
		for (Instrument i : instruments.values()) {
			if (i.exchange == exchange && i.market == market && i.symbol.startsWith(symbol)
					&& matches(i, "", form.getOrDefault("instrumenttype", ""), form.getOrDefault("expirydate", ""),
							form.getOrDefault("strikeprice", ""), form.getOrDefault("optiontype", ""))) {
				// the strike in rupees: the form sends it back times 100, as the master keeps it
				rows.add(row(n++, i.token, i.type, i.symbol, i.expiry,
						i.strike.equals("-1") ? "" : money(Integer.parseInt(i.strike) / 100.0), i.optionType));
			}
		}
		if (spareRow) {
			rows.add("");
		}
		return table(rows.toArray(new String[0]));
	}
}
