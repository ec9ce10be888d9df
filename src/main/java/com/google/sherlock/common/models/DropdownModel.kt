/*
 * Holds a dropdown's items, the subset that can be chosen and the current choice as three state
 * flows, each written only through the methods here. A user pick goes through onItemSelected,
 * which sets the choice and then runs the callback; selectItem and clearSelection change the
 * choice silently. setItems resets the choosable set to all items and then repairs the choice,
 * while setSelectableItems narrows the set without touching the choice.
 */
package com.google.sherlock.common.models

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The items of a dropdown, which of them can be chosen, and the chosen one (null for none).
 *
 * [onItemSelected] runs after each selection the user makes.
 */
open class DropdownModel<T>(
  selected: T? = null,
  items: List<T> = emptyList(),
  onItemSelected: (T?) -> Unit = {},
) {
  private val onItemSelectedCallback = onItemSelected

  private val _items = MutableStateFlow(items)
  val items: StateFlow<List<T>> = _items.asStateFlow()

  // All items can be chosen until setSelectableItems narrows them.
  private val _selectableItems = MutableStateFlow(items.toSet())
  val selectableItems: StateFlow<Set<T>> = _selectableItems.asStateFlow()

  private val _selectedItem = MutableStateFlow(selected)
  val selectedItem: StateFlow<T?> = _selectedItem.asStateFlow()

  /** Sets the selection without running the callback. */
  open fun selectItem(item: T?) {
    _selectedItem.value = item
  }

  /** The user selected [item]. */
  fun onItemSelected(item: T?) {
    selectItem(item)
    // Runs after the value is set, so the callback sees the new selectedItem; since selectItem is
    // open, an override also runs first.
    onItemSelectedCallback(item)
  }

  fun clearSelection() {
    selectItem(null)
  }

  /** Replaces the items, all of which can be chosen, and then fixes up the selection. */
  fun setItems(items: List<T>) {
    _items.value = items
    _selectableItems.value = items.toSet()
    updateSelectedItemAfterItemsUpdated()
  }

  fun setSelectableItems(selectableItems: Set<T>) {
    // A choice that is no longer in the set stays selected; updateSelectedItemAfterItemsUpdated
    // repairs it.
    _selectableItems.value = selectableItems
  }

  /**
   * Keeps the selection if it can still be chosen; otherwise selects the first item that can be,
   * or nothing.
   */
  open fun updateSelectedItemAfterItemsUpdated() {
    val selectable = selectableItems.value
    if (selectedItem.value !in selectable) {
      // Example: items [A, B, C], selectable {B, C}, selected A gives B; with an empty set the
      // choice becomes null. A null choice is replaced the same way unless the set holds null.
      selectItem(items.value.firstOrNull { it in selectable })
    }
  }
}
