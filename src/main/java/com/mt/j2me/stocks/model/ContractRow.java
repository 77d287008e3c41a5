/*
 * Holds one result row's cell strings for the contracts table.
 */
package com.mt.j2me.stocks.model;

public final class ContractRow {
    public String[] values;

    public ContractRow() {
    }

}
