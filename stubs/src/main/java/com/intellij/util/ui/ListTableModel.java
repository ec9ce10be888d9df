// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a table model of a
// list of items, one row per item, one column per ColumnInfo.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/**
 * Unlike the platform's ListTableModel, this stub has no sorting: rows stay in list order, and
 * each change fires the matching Swing table event.
 */
public class ListTableModel<Item> extends AbstractTableModel {
  private ColumnInfo<Item, ?>[] columnInfos;
  private List<Item> items;

  @SafeVarargs
  public ListTableModel(ColumnInfo<Item, ?>... columnInfos) {
    this(columnInfos, new ArrayList<>());
  }

  public ListTableModel(ColumnInfo<Item, ?>[] columnInfos, List<Item> items) {
    this.columnInfos = columnInfos;
    this.items = new ArrayList<>(items);
  }

  public ColumnInfo<Item, ?>[] getColumnInfos() {
    return columnInfos;
  }

  public void setColumnInfos(ColumnInfo<Item, ?>[] columnInfos) {
    this.columnInfos = columnInfos;
    fireTableStructureChanged();
  }

  public List<Item> getItems() {
    return Collections.unmodifiableList(items);
  }

  public void setItems(List<Item> items) {
    this.items = new ArrayList<>(items);
    fireTableDataChanged();
  }

  public Item getItem(int row) {
    return items.get(row);
  }

  public int indexOf(Item item) {
    return items.indexOf(item);
  }

  public void addRow(Item item) {
    items.add(item);
    fireTableRowsInserted(items.size() - 1, items.size() - 1);
  }

  public void removeRow(int row) {
    items.remove(row);
    fireTableRowsDeleted(row, row);
  }

  @Override
  public int getRowCount() {
    return items.size();
  }

  @Override
  public int getColumnCount() {
    return columnInfos.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnInfos[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return columnInfos[column].getColumnClass();
  }

  @Override
  public Object getValueAt(int row, int column) {
    return columnInfos[column].valueOf(items.get(row));
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return columnInfos[column].isCellEditable(items.get(row));
  }

  @Override
  @SuppressWarnings("unchecked")
  public void setValueAt(Object value, int row, int column) {
    ((ColumnInfo<Item, Object>) columnInfos[column]).setValue(items.get(row), value);
    fireTableCellUpdated(row, column);
  }

  @Override
  public String toString() {
    return "ListTableModel" + Arrays.toString(columnInfos) + items;
  }
}
