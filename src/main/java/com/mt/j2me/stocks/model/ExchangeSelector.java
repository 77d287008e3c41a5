/*
 * Keeps three linked popup groups, for exchange, market and segment, whose lists narrow one
 * another through a table of allowed combinations. options holds one Hashtable per group, mapping
 * numeric key text to a display name, and matrix holds one row per allowed combination, with the
 * group index as the column. setOptions must run before any selection query, and setMatrix before
 * a group changes, since both paths read those arrays. A change in one group may rebuild the
 * others through refreshGroup or refreshGroups, and then the exchange and market keys go to the
 * InstrumentForm listener.
 */
package com.mt.j2me.stocks.model;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class ExchangeSelector implements ItemStateListener {

  private ChoiceGroup exchangeGroup = null;
  private ChoiceGroup marketGroup = null;
  private ChoiceGroup segmentGroup = null;
  private Form form = null;
  /**
   * Index 0 is exchanges, 1 markets and 2 segments; the same index is the group's column in matrix
   * and, in refreshGroup, its position in the form.
   */
  private Hashtable[] options = null;
  private int[][] matrix = null;
  private InstrumentForm listener = null;

  /**
   * The groups sit at form positions 0, 1 and 2 only if the form was empty before this, and
   * refreshGroup relies on those positions. Being the form's ItemStateListener, this also receives
   * changes to the form's other items.
   */
  public ExchangeSelector(Form form) {
    exchangeGroup = new ChoiceGroup("Exchange      ", ChoiceGroup.POPUP);
    marketGroup = new ChoiceGroup("Market          ", ChoiceGroup.POPUP);
    segmentGroup = new ChoiceGroup("Segments    ", ChoiceGroup.POPUP);

    this.form = form;
    this.form.append(exchangeGroup);
    this.form.append(marketGroup);
    this.form.append(segmentGroup);

    this.form.setItemStateListener(this);
  }

  public void setOptions(Hashtable[] options) {
    this.options = options;

    populate(exchangeGroup, 0);
    populate(marketGroup, 1);
    populate(segmentGroup, 2);
  }

  public void setMatrix(int[][] matrix) {
    this.matrix = matrix;
    // Prints every cell to standard output; each row must be at least as long as row 0.
    for (int i = 0; i < this.matrix.length; i++) {

      for (int j = 0; j < this.matrix[0].length; j++) {
        System.out.print("\t" + i + "-" + j + ":" + this.matrix[i][j]);
      }
    }
  }

  /**
   * Rebuilds child as "SELECT" plus every child key that a matrix row pairs with the parent's
   * selected key. The group is taken out of the form at cIndex while its entries are appended and
   * is then inserted back at the same place.
   */
  private void refreshGroup(ChoiceGroup parent,
                            int pIndex,
                            ChoiceGroup child,
                            int cIndex) {
    child.deleteAll();
    form.delete(cIndex);
    child.append("SELECT", null);


    Hashtable key = options[pIndex];

    String str = null;
    int val = 0;

    // Reverse lookup from display name to key: if no name matches, str keeps the last key
    // enumerated, and an empty table leaves it null, so parseInt throws NumberFormatException.
    for (Enumeration ke = key.keys(); ke.hasMoreElements();) {
      str = (String) ke.nextElement();
      if (parent.getString(parent.getSelectedIndex()).equals(key.get(
          str).toString()))
        break;
    }

    Hashtable hash = options[cIndex];
    for (int m = 0; m < matrix.length; m++) {

      // val holds the last key appended, so only a change of key adds an entry: child keys 2, 2,
      // 3, 2 in matching rows list 2, 3, 2. Because val starts at 0, a child key of 0 is never
      // listed.
      if (matrix[m][pIndex] == Integer.parseInt(str) && val != matrix[m][cIndex]) {
        child.append((String) hash.get(new Integer(matrix[m][cIndex]).
                                       toString()), null);
        val = matrix[m][cIndex];

      }
    }
    form.insert(cIndex, child);
  }

  /**
   * Like refreshGroup, but a matrix row must match both parent's and midChild's selected keys, and
   * child stays in its place in the form.
   */
  private void refreshGroups(ChoiceGroup parent,
                             int pIndex,
                             ChoiceGroup midChild,
                             int mIndex,
                             ChoiceGroup child,
                             int cIndex) {
    child.deleteAll();
    child.append("SELECT", null);

    Hashtable key = options[pIndex];

    String str = null;
    String second = null;
    int val = 0;

    for (Enumeration ke = key.keys(); ke.hasMoreElements();) {
      str = (String) ke.nextElement();
      if (parent.getString(parent.getSelectedIndex()).equals(key.get(
          str).toString()))
        break;
    }


    key = options[mIndex];
    for (Enumeration ke = key.keys(); ke.hasMoreElements();) {
      second = (String) ke.nextElement();
      if (midChild.getString(midChild.getSelectedIndex()).equals(key.get(
          second).toString()))
        break;
    }
    Hashtable hash = options[cIndex];
    for (int m = 0; m < matrix.length; m++) {

      if (matrix[m][pIndex] == Integer.parseInt(str) &&
          matrix[m][mIndex] == Integer.parseInt(second) && val != matrix[m][cIndex]) {
        child.append((String) hash.get(new Integer(matrix[m][cIndex]).
                                       toString()), null);
        val = matrix[m][cIndex];

      }
    }
  }

  public int selectedExchange() {
    return selectedKey(exchangeGroup, options[0]);
  }

  public int selectedMarket() {
    return selectedKey(marketGroup, options[1]);
  }

  public int selectedSegment() {
    return selectedKey(segmentGroup, options[2]);
  }

  /**
   * Returns -1 when no name equals the selected string, as for the leading SELECT entry unless
   * some name is that same text. With duplicate names, which key is returned depends on the
   * Hashtable's enumeration order.
   */
  private static int selectedKey(ChoiceGroup group, Hashtable table) {
    Enumeration enm = table.keys();
    String value = null;
    String ret = null;
    while (enm.hasMoreElements() && ret == null) {
      value = (String) enm.nextElement();
      if (group.getString(group.getSelectedIndex()).equals(table.
          get(value).toString())) {
        ret = value;

      }
    }
    if (ret == null)
      return -1;
    return Integer.parseInt(ret);
  }

  /**
   * Picks a rebuild from which groups are at index 0 (SELECT after populate or refreshGroup) and
   * which hold a choice; combinations not tested leave the groups as they are.
   */
  private void onGroupChanged(ChoiceGroup group) {
    Enumeration enm = null;

    if (group == exchangeGroup) {
      if (exchangeGroup.getSelectedIndex() > 0 && marketGroup.getSelectedIndex() == 0 &&
          segmentGroup.getSelectedIndex() == 0) {
        // midIndex is 0 in this branch, so market returns to SELECT after its list is narrowed to
        // the exchange.
        int midIndex = marketGroup.getSelectedIndex();
        this.refreshGroup(exchangeGroup, 0, marketGroup, 1);
        marketGroup.setSelectedIndex(midIndex, true);
        this.refreshGroup(exchangeGroup, 0, segmentGroup, 2);

      } else if (exchangeGroup.getSelectedIndex() > 0 && marketGroup.getSelectedIndex() == 0 &&
                 segmentGroup.getSelectedIndex() > 0) {
        refreshGroups(exchangeGroup, 0, segmentGroup, 2, marketGroup, 1);

      } else if (exchangeGroup.getSelectedIndex() > 0 && marketGroup.getSelectedIndex() > 0 &&
                 segmentGroup.getSelectedIndex() == 0) {
        int midIndex = marketGroup.getSelectedIndex();
        // Segment is narrowed while market still holds its choice, because refreshGroups reads it;
        // only then is market rebuilt from the exchange alone.
        refreshGroups(exchangeGroup, 0, marketGroup, 1, segmentGroup, 2);
        this.refreshGroup(exchangeGroup, 0, marketGroup, 1);
        // The old market position is restored if it still exists, otherwise the first real entry
        // is chosen: index 3 in a new list of size 3 becomes 1. The position is kept, not the
        // name, so it can now name another market.
        if (midIndex <= marketGroup.size() - 1)
          marketGroup.setSelectedIndex(midIndex, true);
        else
          marketGroup.setSelectedIndex(1, true);

      } else if (exchangeGroup.getSelectedIndex() > 0 && marketGroup.getSelectedIndex() > 0 &&
                 segmentGroup.getSelectedIndex() > 0) {
        // a new exchange takes both narrowed groups back to "SELECT" with its own entries
        this.refreshGroup(exchangeGroup, 0, marketGroup, 1);
        this.refreshGroup(exchangeGroup, 0, segmentGroup, 2);

      } else if (marketGroup.getSelectedIndex() == 0 &&
                 exchangeGroup.getSelectedIndex() == 0 &&
                 segmentGroup.getSelectedIndex() == 0)
        reset();

    } else if (group == marketGroup) {
      Hashtable key = options[1];
      enm = key.keys();

      if (exchangeGroup.getSelectedIndex() > 0 && marketGroup.getSelectedIndex() > 0 &&
          segmentGroup.getSelectedIndex() == 0) {
        refreshGroups(marketGroup, 1, exchangeGroup, 0, segmentGroup, 2);

      } else if (exchangeGroup.getSelectedIndex() == 0 && marketGroup.getSelectedIndex() > 0 &&
                 segmentGroup.getSelectedIndex() == 0) {
        refreshGroup(marketGroup, 1, segmentGroup, 2);
        refreshGroup(marketGroup, 1, exchangeGroup, 0);

      } else if (exchangeGroup.getSelectedIndex() == 0 && marketGroup.getSelectedIndex() > 0 &&
                 segmentGroup.getSelectedIndex() > 0) {

        int midIndex = segmentGroup.getSelectedIndex();
        // Exchange is narrowed by market and segment before segment is rebuilt from market alone;
        // the old segment position is then restored, or falls back to 1, as in the exchange
        // branch.
        refreshGroups(marketGroup, 1, segmentGroup, 2, exchangeGroup, 0);
        this.refreshGroup(marketGroup, 1, segmentGroup, 2);
        if (midIndex <= segmentGroup.size() - 1)
          segmentGroup.setSelectedIndex(midIndex, true);
        else
          segmentGroup.setSelectedIndex(1, true);
      } else if (exchangeGroup.getSelectedIndex() == 0 &&
                 marketGroup.getSelectedIndex() == 0 &&
                 segmentGroup.getSelectedIndex() == 0)
        reset();

    } else if (group == segmentGroup) {
      if (marketGroup.getSelectedIndex() == 0 &&
          exchangeGroup.getSelectedIndex() == 0 && segmentGroup.getSelectedIndex() > 0) {

        refreshGroup(segmentGroup, 2, exchangeGroup, 0);
        refreshGroup(segmentGroup, 2, marketGroup, 1);

      } else if (marketGroup.getSelectedIndex() == 0 &&
                 exchangeGroup.getSelectedIndex() > 0 &&
                 segmentGroup.getSelectedIndex() > 0) {

        refreshGroups(exchangeGroup, 0, segmentGroup, 2, marketGroup, 1);

      } else if (marketGroup.getSelectedIndex() == 0 &&
                 exchangeGroup.getSelectedIndex() == 0 &&
                 segmentGroup.getSelectedIndex() == 0)
        reset();
    }

    // Runs after each change to the three groups, even when no branch applied, sending -1 for a
    // group whose selection matches no key.
    if (listener != null) {
      listener.setSelection(selectedExchange(), selectedMarket());
    }

  }

  /**
   * Each non-empty name is inserted at position 0, so the list ends in reverse enumeration order
   * under a leading SELECT, which is then selected.
   */
  private void populate(ChoiceGroup group, int index) {
    group.deleteAll();
    String value = null;
    Hashtable table = options[index];
    for (Enumeration enm = table.keys(); enm.hasMoreElements(); ) {
      value = (String) enm.nextElement();
      if (!table.get(value).toString().equals("")) {
        group.insert(0, table.get(value).toString(), null);

      }
    }
    group.insert(0, "SELECT", null);
    group.setSelectedIndex(0, true);
  }

  /**
   * Any other item on the form goes to listener.updateForType, so setListener must be called
   * before such an item changes, or a NullPointerException follows.
   */
  public void itemStateChanged(Item item) {
    if (item == exchangeGroup)
      onGroupChanged(exchangeGroup);
    else if (item == marketGroup) {
      onGroupChanged(marketGroup);
    }
    else if (item == segmentGroup) {
      onGroupChanged(segmentGroup);
    } else {
      listener.updateForType(item);
    }
  }

  public void setListener(InstrumentForm listener) {
    this.listener = listener;
  }
  /**
   * Restores the full lists in all three groups without moving them in the form.
   */
  public void reset() {
    populate(exchangeGroup, 0);
    populate(marketGroup, 1);
    populate(segmentGroup, 2);
  }
}
