package com.mt.j2me.stocks;

import javax.microedition.rms.RecordStore;

/**
 * Keeps one record in the "RSN" record store. Every exception is swallowed, so failures leave the
 * data unchanged without notice.
 */
public final class RecordStorage {

	private RecordStore	store	= null;

	private String	storageString = "RSN";

	/** Separates the fields that writeRecord joins. */
	public final String	delimiter = "|$|";

	public final void open() {
		try {
			// Creates the store if missing. If opening fails, store stays null and later calls do
			// nothing.
			store = RecordStore.openRecordStore(storageString, true);

		} catch (Exception e) {
		}
	}

	public final void writeRecord( String symbol, String exchange, String productType, int widgetNum, int index,
			int savedValues, int activationFlag, String priceCondition, String timeCondition) {

		String str = "";
		try {

			if (widgetNum == 0) {
				// Fields are joined with "|$|". Example: widget 0, index 3, saved 5, flag 1, "P",
				// "T" gives "0|3|$|5|$|1|$|P|$|T". Any widgetNum other than 0 or 1 stores an empty
				// string.
				str = widgetNum + "|" + index + "|$|" + savedValues + "|$|" + activationFlag + "|$|" + priceCondition
						+ "|$|" + timeCondition;
			} else if (widgetNum == 1) {
				str = symbol + "|$|" + exchange + "|$|" + productType + "|$|" + index + "|$|" + savedValues + "|$|"
						+ activationFlag + "|$|" + priceCondition + "|$|" + timeCondition;
			}

			byte rec_one[] = str.getBytes();

			int t = store.getNumRecords();

			// a single record is kept: added the first time, overwritten afterwards
			if (t < 1) {

				store.addRecord(rec_one, 0, rec_one.length);
			} else {
				// Record IDs start at 1, so while only one record exists its ID equals the record
				// count.
				store.setRecord(store.getNumRecords(), rec_one, 0, rec_one.length);
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Returns "" when the store is empty, was never opened, or cannot be read.
	 */
	public final String loadRecord() {
		String temp = "";
		byte[] b1;

		try {
			b1 = store.getRecord(store.getNumRecords());
			if (b1 != null)
				temp = new String(b1);

		} catch (Exception e) {
		}

		return temp;
	}
}
