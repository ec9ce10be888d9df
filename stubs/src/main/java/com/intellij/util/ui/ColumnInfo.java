// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: one column of a
// ListTableModel, reading its cell value from a row item.
package com.intellij.util.ui;

import java.util.Comparator;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnInfo<Item, Aspect> {
  private String name;

  public ColumnInfo(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** The cell value of [item] in this column. */
  public abstract Aspect valueOf(Item item);

  /** How rows sort by this column; null: by the cell values' natural order where they have one. */
  public Comparator<Item> getComparator() {
    return null;
  }

  public Class<?> getColumnClass() {
    return String.class;
  }

  public boolean isCellEditable(Item item) {
    return false;
  }

  public void setValue(Item item, Aspect value) {}

  public TableCellRenderer getRenderer(Item item) {
    return null;
  }

  /** Text whose width the column is given at first; null: the table decides. */
  public String getPreferredStringValue() {
    return null;
  }

  /** The column's width in pixels; -1: the table decides. */
  public int getWidth(JTable table) {
    return -1;
  }

  public String getTooltipText() {
    return null;
  }

  @Override
  public String toString() {
    return getName();
  }
}
