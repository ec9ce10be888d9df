// Stand-in for the IntelliJ Platform (com.intellij.*), which is not served here: a JTable over a
// ListTableModel, one row per item.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableView<Item> extends JTable {
  public TableView() {
    this(new ListTableModel<Item>());
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
    setModelAndUpdateColumns(model);
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>) getModel();
  }

  /** Shows [model], with its columns' widths. */
  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    if (getModel() != model) setModel(model);
    createDefaultColumnsFromModel();
    ColumnInfo<Item, ?>[] columns = model.getColumnInfos();
    for (int i = 0; i < columns.length; i++) {
      TableColumn tableColumn = getColumnModel().getColumn(i);
      int width = columns[i].getWidth(this);
      String preferred = columns[i].getPreferredStringValue();
      if (width > 0) {
        tableColumn.setPreferredWidth(width);
        tableColumn.setMaxWidth(width);
        tableColumn.setMinWidth(width);
      } else if (preferred != null) {
        // A fixed 10 pixels pads the text here, while the platform adds the column's additional
        // width.
        tableColumn.setPreferredWidth(getFontMetrics(getFont()).stringWidth(preferred) + 10);
      }
    }
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo<Item, ?> info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellRenderer renderer = info.getRenderer(getRow(row));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  /** The item shown in view row [row]. */
  public Item getRow(int row) {
    return getListTableModel().getItem(convertRowIndexToModel(row));
  }

  public List<Item> getItems() {
    return getListTableModel().getItems();
  }

  /** The selected item (the first, when several are selected), or null. */
  public Item getSelectedObject() {
    int row = getSelectedRow();
    return row < 0 ? null : getRow(row);
  }

  public List<Item> getSelectedObjects() {
    List<Item> selected = new ArrayList<>();
    for (int row : getSelectedRows()) selected.add(getRow(row));
    return selected;
  }

  /** Selects the rows of [selection] (and scrolls to the first). */
  public void setSelection(Collection<? extends Item> selection) {
    clearSelection();
    ListTableModel<Item> model = getListTableModel();
    boolean first = true;
    for (Item item : selection) {
      int index = model.indexOf(item);
      if (index < 0) continue;
      int row = convertRowIndexToView(index);
      if (row < 0) continue;
      addRowSelectionInterval(row, row);
      if (first) scrollRectToVisible(getCellRect(row, 0, true));
      first = false;
    }
  }
}
