/*
 * Holds one static Vector that any code can share and change.
 */
package com.mt.j2me.stocks.model;

import java.util.Vector;

public final class Registry {
	public static final Vector entries  = new Vector();

}
