/*
 * Stands in for the broker's trading server, which cannot be had: the orders, trades,
 * positions, holdings, margin and custom portfolio of the replacement, kept per user and
 * computed from its own prices. Not the broker's code.
 */
package broker;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Trading {

	/** An order: open until it fills against the price, or is cancelled. */
	public static final class Order {
		final int id;
		final Market.User user;
		final Market.Instrument instrument;
		final int side;
		int quantity;
		double price, trigger;
		int disclosed;
		/** 1 a regular limit order, 2 a stop-loss one (its trigger not yet reached). */
		int book;
		final boolean delivery;
		public String status = "Open";
		int filled;

		Order(int id, Market.User user, Market.Instrument instrument, int side, boolean delivery) {
			this.id = id;
			this.user = user;
			this.instrument = instrument;
			this.side = side;
			this.delivery = delivery;
		}
	}

	static final class Trade {
		final int id;
		final Order order;
		final int quantity;
		final double price;
		final String time = LocalTime.now().withNano(0).toString();

		Trade(int id, Order order, int quantity, double price) {
			this.id = id;
			this.order = order;
			this.quantity = quantity;
			this.price = price;
		}
	}

	/** A custom portfolio script: what the user bought or sold, outside the exchange. */
	static final class Script {
		final int id;
		final String user, symbol, series, date;
		final int exchange, side;
		int quantity;
		double price;

		Script(int id, String[] f) {
			this.id = id;
			user = f[1];
			exchange = Integer.parseInt(f[2]);
			symbol = f[3].toUpperCase();
			series = f[4];
			side = Integer.parseInt(f[5]);
			quantity = Integer.parseInt(f[6]);
			price = Double.parseDouble(f[7]);
			date = f[8];
		}
	}

	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d-M-yyyy");
	private static final String[] EXCHANGES = { "", "BSE", "NSE", "NCDEX", "NMCE", "MCX", "", "USE" };

	private final Market market;
	public final List<Order> orders = new ArrayList<>();
	final List<Trade> trades = new ArrayList<>();
	/** Depository holdings per user: instrument key to { quantity, average cost }. */
	final Map<String, Map<String, double[]>> holdings = new LinkedHashMap<>();
	final Map<String, Double> deposits = new LinkedHashMap<>();
	public final List<Script> scripts = new ArrayList<>();
	private int nextId = 5001;

	Trading(Market market) {
		this.market = market;
	}

	/** The seed records of this part: holding, deposit and portfolio; false for any other. */
	boolean seed(String[] f) {
		switch (f[0]) {
			case "holding":
				holdings.computeIfAbsent(f[1], u -> new LinkedHashMap<>()).put(f[2],
						new double[] { Double.parseDouble(f[3]), Double.parseDouble(f[4]) });
				return true;
			case "deposit": deposits.put(f[1], Double.parseDouble(f[2])); return true;
			case "portfolio": scripts.add(new Script(nextId++, f)); return true;
			default: return false;
		}
	}

	String handle(String name, Map<String, String> form) {
		Market.User user = market.sessions.get(form.getOrDefault("LoginKey", ""));
		if (user == null) {
			return "1|Invalid login key." + Market.END2;
		}
		switch (name) {
			case "AddOrder": return addOrder(user, form);
			case "ListOrder": return listOrders(user);
			case "PreEditOrder": return preEditOrder(user, form);
			case "EditOrder": return editOrder(user, form);
			case "DeleteOrder": return deleteOrders(user, form);
			case "ListTrade": return listTrades(user);
			case "ListNetPosition": return listPositions(user);
			case "ListUserStocks": return listHoldings(user);
			case "ListMarginPositionNew": return listMargin(user);
			case "ListCustomPortfolio": return listPortfolio(user, form, false);
			case "SearchPortfolioScript": return listPortfolio(user, form, true);
			case "AddPortfolioScript": return addScript(user, form);
			case "EditPortfolioScript": return editScript(user, form);
			case "DeletePortfolioScript": return deleteScript(user, form);
			default: return null;
		}
	}

	static double decimal(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	/** The order's refusal, or null: quantity, price, trigger and disclosed quantity. */
	static String check(Market.Instrument i, int side, int quantity, double price, int book, double trigger, int disclosed) {
		if (quantity <= 0) {
			return "Please enter a quantity.";
		}
		if (quantity % i.lot != 0) {
			return "Quantity must be a multiple of the lot of " + i.lot + ".";
		}
		if (Double.isNaN(price) || price <= 0) {
			return "Please enter a price.";
		}
		if (price < i.close * 0.8 || price > i.close * 1.2) {
			return "Price is outside the day's range of " + Market.money(i.close * 0.8) + " to " + Market.money(i.close * 1.2) + ".";
		}
		if (book == 2 && (Double.isNaN(trigger) || trigger <= 0)) {
			return "A stop-loss order needs a trigger price.";
		}
		if (book == 2 && (side == 1 ? trigger > price : trigger < price)) {
			return side == 1 ? "Trigger price of a buy order must not be above its price."
					: "Trigger price of a sell order must not be below its price.";
		}
		if (disclosed != 0 && (disclosed < quantity * 0.1 || disclosed > quantity)) {
			return "Disclosed quantity must be 10% to 100% of the quantity.";
		}
		return null;
	}

	private String addOrder(Market.User user, Map<String, String> form) {
		int exchange = Market.number(form.getOrDefault("OEDestination", ""), -1);
		int marketId = Market.number(form.getOrDefault("OEMarket", ""), -1);
		Market.Instrument i = market.instruments.get(form.getOrDefault("OEToken", "") + "^" + exchange + "^" + marketId);
		if (i == null) {
			String strike = form.getOrDefault("OEStrikePrice", "");
			i = market.find(exchange, marketId, form.getOrDefault("OESymbol", ""), form.getOrDefault("OESeries", ""),
					form.getOrDefault("OEInstrumentType", ""), form.getOrDefault("OEExpiryDate", ""),
					strike.equals("0") ? "" : strike, form.getOrDefault("OEOptionType", ""));
		}
		if (i == null) {
			return "1|No such contract.";
		}
		if (!market.tradeAllowed(i.exchange, i.market)) {
			return "1|You are not allowed to trade in this exchange.";
		}
		int side = Market.number(form.getOrDefault("OEBuySellIndicator", ""), 1);
		int quantity = Market.number(form.getOrDefault("OEVolume", ""), 0);
		double price = decimal(form.getOrDefault("OEPrice", ""));
		double trigger = decimal(form.getOrDefault("OETriggerPrice", ""));
		// the contract forms send no book type: there a trigger above zero makes a stop-loss order
		int book = Market.number(form.getOrDefault("OEBookType", trigger > 0 ? "2" : "1"), 1) == 2 ? 2 : 1;
		int disclosed = Market.number(form.getOrDefault("OEDisclosedVolume", ""), 0);
		String refusal = check(i, side, quantity, price, book, trigger, disclosed);
		if (refusal != null) {
			return "1|" + refusal;
		}
		Order o = new Order(nextId++, user, i, side, "Y".equals(form.get("OEFIELD3")));
		o.quantity = quantity;
		o.price = price;
		o.book = book;
		o.trigger = book == 2 ? trigger : 0;
		o.disclosed = disclosed;
		orders.add(o);
		match(o);
		return "2|Order " + o.id + " placed: " + (side == 1 ? "buy " : "sell ") + quantity + " " + i.symbol + " at "
				+ Market.money(price) + ", " + o.status + "." + Market.END2;
	}

	/** Fills an open order when the price crosses it; a stop-loss order first waits for its trigger. */
	void match(Order o) {
		if (!o.status.equals("Open") && !o.status.equals("Trigger Pending")) {
			return;
		}
		double ltp = o.instrument.price;
		if (o.book == 2) {
			if (o.side == 1 ? ltp < o.trigger : ltp > o.trigger) {
				o.status = "Trigger Pending";
				return;
			}
			o.book = 1;
			o.status = "Open";
		}
		if (o.side == 1 ? ltp <= o.price : ltp >= o.price) {
			int quantity = o.quantity - o.filled;
			o.filled = o.quantity;
			o.status = "Traded";
			trades.add(new Trade(nextId++, o, quantity, ltp));
			if (o.delivery && o.instrument.market == 1) {
				Map<String, double[]> own = holdings.computeIfAbsent(o.user.id, u -> new LinkedHashMap<>());
				double[] h = own.computeIfAbsent(o.instrument.key(), k -> new double[] { 0, 0 });
				if (o.side == 1) {
					h[1] = (h[0] * h[1] + quantity * ltp) / (h[0] + quantity);
					h[0] += quantity;
				} else {
					h[0] -= quantity;
				}
			}
		}
	}

	/** Called on every tick of the market's clock. */
	public void tick() {
		for (Order o : orders) {
			match(o);
		}
	}

	private Order order(Market.User user, String id) {
		for (Order o : orders) {
			if (o.user == user && String.valueOf(o.id).equals(id.trim())) {
				return o;
			}
		}
		return null;
	}

	private static boolean open(Order o) {
		return o.status.equals("Open") || o.status.equals("Trigger Pending");
	}

	/**
	 * A list as the order, trade, position and holding readers read it: row 0 holds the rows
	 * plus one, the cells per row (plus one where each row starts with its id) and the row
	 * count; row 1 the titles, row 3 the widths, rows from 5 the data, and a spare row.
	 */
	static String book(String title, String[] titles, List<String[]> rows, boolean withId) {
		List<String> out = new ArrayList<>();
		out.add(Market.row("0", title, rows.size() + 1, titles.length + (withId ? 1 : 0), rows.size()));
		String[] widths = new String[titles.length];
		java.util.Arrays.fill(widths, "50");
		out.add((withId ? "Id|" : "") + String.join("|", titles));
		out.add("");
		out.add((withId ? "0|" : "") + String.join("|", widths));
		out.add("");
		for (String[] r : rows) {
			out.add(Market.row((Object[]) r));
		}
		out.add("");
		return Market.table(out.toArray(new String[0]));
	}

	private String listOrders(Market.User user) {
		List<String[]> rows = new ArrayList<>();
		for (Order o : orders) {
			if (o.user == user) {
				rows.add(new String[] { String.valueOf(o.id), o.instrument.symbol, o.side == 1 ? "Buy" : "Sell",
						String.valueOf(o.quantity), Market.money(o.price), Market.money(o.trigger), o.status,
						EXCHANGES[o.instrument.exchange] });
			}
		}
		return book("Orders", new String[] { "Symbol", "B/S", "Qty", "Price", "Trg", "Status", "Exch" }, rows, true);
	}

	/** The order as the modify form reads it, in row 3. */
	private String preEditOrder(Market.User user, Map<String, String> form) {
		Order o = order(user, form.getOrDefault("OEID", ""));
		if (o == null || !open(o)) {
			return "1|Only an open order can be modified." + Market.END2;
		}
		String[] cells = new String[80];
		java.util.Arrays.fill(cells, "");
		Market.Instrument i = o.instrument;
		cells[0] = String.valueOf(o.id);
		cells[3] = String.valueOf(i.exchange);
		cells[5] = String.valueOf(i.market);
		cells[11] = i.type;
		cells[12] = i.symbol;
		cells[13] = i.series;
		cells[14] = String.valueOf(LocalDate.now().plusDays(30).toEpochDay() * 86400);
		cells[15] = i.strike.equals("-1") ? "" : Market.money(Integer.parseInt(i.strike) / 100.0);
		cells[16] = i.optionType;
		cells[30] = o.book == 2 ? "3" : "1";
		cells[31] = String.valueOf(o.side);
		cells[33] = String.valueOf(o.quantity);
		cells[34] = String.valueOf(o.disclosed);
		cells[37] = String.valueOf(o.filled);
		cells[38] = Market.money(o.price);
		// as it was entered, without ".00": the modify form's trigger field takes whole numbers
		cells[39] = java.math.BigDecimal.valueOf(o.trigger).stripTrailingZeros().toPlainString();
		cells[55] = "0";
		cells[66] = o.status;
		cells[78] = "1";
		cells[79] = user.clientCode;
		return Market.table(Market.row("0", "OK"), "", "", Market.row((Object[]) cells));
	}

	private String editOrder(Market.User user, Map<String, String> form) {
		Order o = order(user, form.getOrDefault("OEID", ""));
		if (o == null || !open(o)) {
			return "1|Only an open order can be modified." + Market.END2;
		}
		int quantity = Market.number(form.getOrDefault("OEVolume", ""), 0);
		double price = decimal(form.getOrDefault("OEPrice", ""));
		double trigger = decimal(form.getOrDefault("OETriggerPrice", ""));
		int book = trigger > 0 ? 2 : 1;
		int disclosed = Market.number(form.getOrDefault("OEDisclosedVolume", ""), 0);
		String refusal = check(o.instrument, o.side, quantity, price, book, trigger, disclosed);
		if (refusal != null) {
			return "1|" + refusal + Market.END2;
		}
		o.quantity = quantity;
		o.price = price;
		o.book = book;
		o.trigger = book == 2 ? trigger : 0;
		o.disclosed = disclosed;
		match(o);
		return Market.row("0", "Order " + o.id + " modified");
	}

	/** Cancels one open order, or every open one of the comma list that Cancel All sends. */
	private String deleteOrders(Market.User user, Map<String, String> form) {
		String ids = form.getOrDefault("OEID", "");
		int cancelled = 0;
		for (String id : ids.split(",")) {
			Order o = order(user, id);
			if (o != null && open(o)) {
				o.status = "Cancelled";
				cancelled++;
			} else if (!ids.contains(",")) {
				return "1|Order " + id + " is not open." + Market.END2;
			}
		}
		return Market.row("0", cancelled + " order(s) cancelled");
	}

	private String listTrades(Market.User user) {
		List<String[]> rows = new ArrayList<>();
		for (Trade t : trades) {
			if (t.order.user == user) {
				rows.add(new String[] { String.valueOf(t.id), t.order.instrument.symbol, t.order.side == 1 ? "Buy" : "Sell",
						String.valueOf(t.quantity), Market.money(t.price), t.time, String.valueOf(t.order.id) });
			}
		}
		return book("Trades", new String[] { "Symbol", "B/S", "Qty", "Price", "Time", "Order" }, rows, true);
	}

	/** Per contract: bought and sold today, the net, the average prices and the M2M at the price. */
	Map<Market.Instrument, double[]> positions(Market.User user) {
		Map<Market.Instrument, double[]> positions = new LinkedHashMap<>();
		for (Trade t : trades) {
			if (t.order.user == user) {
				double[] p = positions.computeIfAbsent(t.order.instrument, i -> new double[4]);
				p[t.order.side == 1 ? 0 : 1] += t.quantity;
				p[t.order.side == 1 ? 2 : 3] += t.quantity * t.price;
			}
		}
		return positions;
	}

	/** Realised and unrealised profit of a position: sales less purchases plus the net at the price. */
	static double m2m(Market.Instrument i, double[] p) {
		return p[3] - p[2] + (p[0] - p[1]) * i.price;
	}

	private String listPositions(Market.User user) {
		List<String[]> rows = new ArrayList<>();
		for (Map.Entry<Market.Instrument, double[]> e : positions(user).entrySet()) {
			Market.Instrument i = e.getKey();
			double[] p = e.getValue();
			rows.add(new String[] { i.key(), i.symbol, EXCHANGES[i.exchange], String.valueOf((long) p[0]),
					String.valueOf((long) p[1]), String.valueOf((long) (p[0] - p[1])),
					p[0] == 0 ? "0.00" : Market.money(p[2] / p[0]), p[1] == 0 ? "0.00" : Market.money(p[3] / p[1]),
					Market.money(i.price), Market.money(m2m(i, p)) });
		}
		return book("Net Position", new String[] { "Symbol", "Exch", "Buy Qty", "Sell Qty", "Net Qty", "Avg Buy",
				"Avg Sell", "LTP", "M2M" }, rows, true);
	}

	private String listHoldings(Market.User user) {
		List<String[]> rows = new ArrayList<>();
		for (Map.Entry<String, double[]> e : holdings.getOrDefault(user.id, new LinkedHashMap<>()).entrySet()) {
			Market.Instrument i = market.instruments.get(e.getKey());
			double[] h = e.getValue();
			if (h[0] > 0) {
				rows.add(new String[] { i.symbol, EXCHANGES[i.exchange], String.valueOf((long) h[0]), Market.money(h[1]),
						Market.money(i.price), Market.money(h[0] * i.price) });
			}
		}
		if (rows.isEmpty()) {
			return "1|No holdings." + Market.END2;
		}
		return book("DP", new String[] { "Symbol", "Exch", "Qty", "Avg Cost", "LTP", "Value" }, rows, false);
	}

	/** Margin a position or open order uses: its whole value for delivery, a fifth intraday, 15% for derivatives. */
	static double margin(Market.Instrument i, double value, boolean delivery) {
		return i.market == 1 ? (delivery ? value : value * 0.2) : value * 0.15;
	}

	/**
	 * The summary in row 5 (from cell 3: user, category, exchange, market, segment, deposit, P/L,
	 * equity sales, used and remaining deposit), then at row 8 the detail's row and header
	 * counts, its headers in row 9 and its rows from row 11.
	 */
	private String listMargin(Market.User user) {
		double used = 0, profit = 0, sales = 0;
		List<String> details = new ArrayList<>();
		for (Map.Entry<Market.Instrument, double[]> e : positions(user).entrySet()) {
			Market.Instrument i = e.getKey();
			double[] p = e.getValue();
			double m = margin(i, Math.abs(p[0] - p[1]) * i.price, false);
			used += m;
			profit += m2m(i, p);
			details.add(Market.row("P", i.symbol, EXCHANGES[i.exchange], (long) (p[0] - p[1]), Market.money(i.price),
					Market.money(m2m(i, p)), Market.money(m), ""));
		}
		for (Order o : orders) {
			if (o.user == user && open(o)) {
				double m = margin(o.instrument, (o.quantity - o.filled) * o.price, o.delivery);
				used += m;
				details.add(Market.row("O", o.instrument.symbol, EXCHANGES[o.instrument.exchange],
						(o.side == 1 ? 1 : -1) * (o.quantity - o.filled), Market.money(o.price), "0.00", Market.money(m), ""));
			}
		}
		for (Trade t : trades) {
			if (t.order.user == user && t.order.side == 2 && t.order.delivery) {
				sales += t.quantity * t.price;
			}
		}
		double deposit = deposits.getOrDefault(user.id, 0.0);
		List<String> rows = new ArrayList<>();
		rows.add(Market.row("0", "Margin", 3));
		rows.add("");
		rows.add("");
		rows.add("");
		rows.add("");
		rows.add(Market.row("S", "", "", user.id, "Client", "ALL", "ALL", "ALL", Market.money(deposit),
				Market.money(profit), Market.money(sales), Market.money(used), Market.money(deposit + profit + sales - used)));
		rows.add("");
		rows.add("");
		rows.add(Market.row("D", "", details.size(), details.isEmpty() ? 0 : 8));
		rows.add("Type|Symbol|Exch|Net Qty|Price|M2M|Margin|");
		rows.add("");
		rows.addAll(details);
		return Market.table(rows.toArray(new String[0]));
	}

	private static LocalDate day(String s) {
		try {
			return LocalDate.parse(s.trim(), DAY);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Scripts of the exchange (3 all) dated between the dates sent; with a symbol, its scripts only. */
	private List<Script> chosen(Market.User user, Map<String, String> form, String symbol) {
		int exchange = Market.number(form.getOrDefault("exchange", ""), 3);
		LocalDate from = day(form.getOrDefault("txtFromDate", ""));
		LocalDate to = day(form.getOrDefault("txtToDate", ""));
		List<Script> chosen = new ArrayList<>();
		for (Script s : scripts) {
			LocalDate date = day(s.date);
			if (s.user.equals(user.id) && (exchange == 3 || s.exchange == exchange)
					&& (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))
					&& (symbol == null || s.symbol.equalsIgnoreCase(symbol))) {
				chosen.add(s);
			}
		}
		return chosen;
	}

	/**
	 * The portfolio: per symbol of the portfolio type the net quantity, average price, price and
	 * value (listed from row 5, cells from 1); or, searching, the symbol's scripts (id, symbol, series, exchange,
	 * quantity, price, value, profit, date, side).
	 */
	private String listPortfolio(Market.User user, Map<String, String> form, boolean search) {
		List<Script> chosen = chosen(user, form, search ? form.getOrDefault("newsymbol", "") : null);
		if (chosen.isEmpty()) {
			return "1|No Records" + Market.END2;
		}
		List<String> rows = new ArrayList<>();
		if (search) {
			rows.add(Market.row("0", "Scripts", chosen.size(), 9));
			rows.add("Symbol|Series|Exch|Qty|Price|Value|P/L|Date|B/S");
			rows.add("");
			rows.add("");
			rows.add("");
			for (Script s : chosen) {
				Market.Instrument i = market.find(s.exchange, 1, s.symbol, "", "", "", "", "");
				double ltp = i == null ? s.price : i.price;
				rows.add(Market.row(s.id, s.symbol, s.series, EXCHANGES[s.exchange], s.quantity, Market.money(s.price),
						Market.money(s.quantity * s.price), Market.money((ltp - s.price) * s.quantity * (s.side == 1 ? 1 : -1)),
						s.date, s.side));
			}
			return Market.table(rows.toArray(new String[0]));
		}
		Map<String, double[]> bySymbol = new LinkedHashMap<>();
		for (Script s : chosen) {
			double[] t = bySymbol.computeIfAbsent(s.exchange + "|" + s.symbol, k -> new double[2]);
			t[0] += s.side == 1 ? s.quantity : -s.quantity;
			t[1] += s.side == 1 ? s.quantity * s.price : -s.quantity * s.price;
		}
		// the portfolio type: 1 current holdings (net bought), 2 zero, 3 negative (net sold)
		int type = Market.number(form.getOrDefault("portfolio", ""), 1);
		bySymbol.values().removeIf(t -> Math.signum(t[0]) != (type == 1 ? 1 : type == 2 ? 0 : -1));
		if (bySymbol.isEmpty()) {
			return "1|No Records" + Market.END2;
		}
		rows.add(Market.row("0", "Portfolio", bySymbol.size(), 7));
		rows.add("Id|Symbol|Exch|Net Qty|Avg Price|LTP|Value");
		rows.add("");
		rows.add("0|50|30|40|50|50|60");
		rows.add("");
		int n = 1;
		for (Map.Entry<String, double[]> e : bySymbol.entrySet()) {
			String[] k = e.getKey().split("\\|");
			double[] t = e.getValue();
			Market.Instrument i = market.find(Integer.parseInt(k[0]), 1, k[1], "", "", "", "", "");
			double ltp = i == null ? 0 : i.price;
			rows.add(Market.row(n++, k[1], EXCHANGES[Integer.parseInt(k[0])], (long) t[0],
					t[0] == 0 ? "0.00" : Market.money(t[1] / t[0]), Market.money(ltp), Market.money(t[0] * ltp)));
		}
		return Market.table(rows.toArray(new String[0]));
	}

	private String addScript(Market.User user, Map<String, String> form) {
		String symbol = form.getOrDefault("SYMBOL", "").trim();
		int exchange = Market.number(form.getOrDefault("EXCHANGE", ""), 0);
		int quantity = Market.number(form.getOrDefault("QUANTITY", ""), 0);
		double price = decimal(form.getOrDefault("PRICE", ""));
		if (market.find(exchange, 1, symbol, "", "", "", "", "") == null) {
			return "1|No security " + symbol + " on " + EXCHANGES[Math.max(0, Math.min(exchange, 7))] + "." + Market.END2;
		}
		if (quantity <= 0 || Double.isNaN(price) || price <= 0) {
			return "1|Please enter a quantity and a price." + Market.END2;
		}
		scripts.add(new Script(nextId++, new String[] { "portfolio", user.id, String.valueOf(exchange), symbol,
				form.getOrDefault("SERIES", "EQ"), form.getOrDefault("BUY_SELL", "1"), String.valueOf(quantity),
				String.valueOf(price), form.getOrDefault("SAUDADATE", LocalDate.now().format(DAY)) }));
		return "0|Script added successfully." + Market.END2;
	}

	private Script script(Market.User user, String id) {
		for (Script s : scripts) {
			if (s.user.equals(user.id) && String.valueOf(s.id).equals(id.trim())) {
				return s;
			}
		}
		return null;
	}

	private String editScript(Market.User user, Map<String, String> form) {
		Script s = script(user, form.getOrDefault("CPFID", ""));
		int quantity = Market.number(form.getOrDefault("QUANTITY", ""), 0);
		double price = decimal(form.getOrDefault("PRICE", ""));
		if (s == null || quantity <= 0 || Double.isNaN(price) || price <= 0) {
			return "1|The script was not modified." + Market.END2;
		}
		s.quantity = quantity;
		s.price = price;
		return "0|Script modified successfully." + Market.END2;
	}

	private String deleteScript(Market.User user, Map<String, String> form) {
		Script s = script(user, form.getOrDefault("CPFId", ""));
		if (s == null) {
			return "1|No such script." + Market.END2;
		}
		scripts.remove(s);
		return "0|Script deleted successfully." + Market.END2;
	}
}
