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

	public final void writeRecord( String login, String loginPassword, String transPassword, int remembered, int index,
			int connectionType, int streamMode, String serverAddress, String broadcastAddress) {

		String str = "";
		try {

			if (remembered == 0) {
				// Fields are joined with "|$|". Example: remembered 0, index 3, connection type 5,
				// stream mode 1, "P", "T" gives "0|3|$|5|$|1|$|P|$|T". Any remembered other than 0
				// or 1 stores an empty string.
				str = remembered + "|" + index + "|$|" + connectionType + "|$|" + streamMode + "|$|" + serverAddress
						+ "|$|" + broadcastAddress;
			} else if (remembered == 1) {
				str = login + "|$|" + loginPassword + "|$|" + transPassword + "|$|" + index + "|$|" + connectionType + "|$|"
						+ streamMode + "|$|" + serverAddress + "|$|" + broadcastAddress;
			}

			byte record[] = str.getBytes();

			int t = store.getNumRecords();

			// a single record is kept: added the first time, overwritten afterwards
			if (t < 1) {

				store.addRecord(record, 0, record.length);
			} else {
				// Record IDs start at 1, so while only one record exists its ID equals the record
				// count.
				store.setRecord(store.getNumRecords(), record, 0, record.length);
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
