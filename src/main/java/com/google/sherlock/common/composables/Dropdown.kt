/*
 * Two composables show a DropdownModel as a selectable list and send each choice back through
 * model.onItemSelected. Both collect the model's items, selectableItems and selectedItem flows as
 * Compose state, so any change in the model recomposes the UI. Dropdown lists every item and
 * disables the ones missing from selectableItems. SpeedSearchableDropdown lists only selectable
 * items in a searchable combo box and maps the box's index back to an item. It also keeps local
 * popup and Escape-key state, and closes the popup by recreating the combo box.
 */
package com.google.sherlock.common.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import com.google.sherlock.common.models.DropdownModel
import org.jetbrains.jewel.ui.component.Dropdown
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.SpeedSearchArea
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.rememberSpeedSearchState
import org.jetbrains.jewel.ui.component.search.SpeedSearchableComboBox

@Composable
fun <T> Dropdown(
    model: DropdownModel<T>,
    displayString: (T) -> String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    selectedDisplayPrefix: @Composable () -> Unit = {},
    enabled: Boolean = true,
) {
    val items by model.items.collectAsState()
    val selectableItems by model.selectableItems.collectAsState()
    val selectedItem by model.selectedItem.collectAsState()

    // When the list switches between empty and non-empty, everything remembered inside this block
    // is discarded and rebuilt.
    key(items.isNotEmpty()) {
        val enabledByItems = items.isNotEmpty()
        val isEnabled = enabled && enabledByItems

        // The menu lambda is rebuilt only when one of these keys changes. Selection is tested with
        // ==, so several equal items would all show as selected.
        val menuContent = remember(items, selectedItem, model, selectableItems, displayString) {
            { menu: MenuScope ->
                items.forEach { item ->
                    menu.selectableItem(
                        selected = selectedItem == item,
                        onClick = { model.onItemSelected(item) },
                        enabled = item in selectableItems,
                    ) {
                        Text(displayString(item), maxLines = 1)
                    }
                }
            }
        }

        Dropdown(
            modifier = modifier,
            enabled = isEnabled,
            menuContent = menuContent,
        ) {
            FormRow(horizontalArrangement = SPACE_BY_SMALL) {
                selectedDisplayPrefix()
                // With no selection the button shows an empty string.
                Text(selectedItem?.let { displayString(it) } ?: "", maxLines = 1)
            }
        }
    }
}

@Composable
fun <T> SpeedSearchableDropdown(
    model: DropdownModel<T>,
    displayString: (T) -> String,
    modifier: Modifier = Modifier.fillMaxWidth(),
    maxPopupHeight: Dp = Dp.Unspecified,
    enabled: Boolean = true,
) {
    val items by model.items.collectAsState()
    val selectableItems by model.selectableItems.collectAsState()
    val selectedItem by model.selectedItem.collectAsState()

    // This list keeps the order of items but drops entries that are not selectable, and every
    // combo box index refers to it. For example, items [A, B, C] with selectable {A, C} gives [A,
    // C], so index 1 means C.
    val enabledItems = remember(items, selectableItems) {
        items.filter { it in selectableItems }
    }

    val displayItems = remember(enabledItems, displayString) {
        enabledItems.map { displayString(it) }
    }

    // The index is -1 when nothing is selected or when the selection was filtered out, such as B
    // in the example above.
    val selectedIdx = selectedItem?.let { item -> enabledItems.indexOf(item) } ?: -1

    val speedSearchState = rememberSpeedSearchState()

    var isPopupExpanded by remember { mutableStateOf(false) }
    var resetKey by remember { mutableIntStateOf(0) }
    // Records that an Escape key-down was handled, so that the matching key-up can be swallowed as
    // well.
    var consumedEscape by remember { mutableStateOf(false) }

    // Escape first closes the speed search, then the popup; the matching key-up is swallowed too.
    val onKeyEvent = remember<(KeyEvent) -> Boolean>(speedSearchState) {
        { event ->
            var consumed = false
            if (event.key == Key.Escape) {
                when (event.type) {
                    KeyEventType.KeyDown -> {
                        // An open or non-empty speed search takes priority, so the popup stays
                        // open while the search is dismissed.
                        if (speedSearchState.isVisible || speedSearchState.searchText.isNotEmpty()) {
                            speedSearchState.hideSearch()
                            consumedEscape = true
                            consumed = true
                        } else if (isPopupExpanded) {
                            isPopupExpanded = false
                            // Bumping resetKey recreates the combo box below, which closes its
                            // popup.
                            resetKey++
                            consumedEscape = true
                            consumed = true
                        }
                    }

                    // Only a key-up that follows a consumed key-down is swallowed. Other Escape
                    // releases pass through.
                    KeyEventType.KeyUp -> {
                        if (consumedEscape) {
                            consumedEscape = false
                            consumed = true
                        }
                    }

                    else -> {}
                }
            }
            consumed
        }
    }

    // Preview key events reach this handler before the children, so Escape is intercepted before
    // the combo box can react to it.
    SpeedSearchArea(
        state = speedSearchState,
        modifier = modifier.onPreviewKeyEvent(onKeyEvent),
    ) {
        // Changing resetKey recreates the combo box, which closes its popup.
        key(resetKey, enabledItems.isNotEmpty()) {
            // An index outside enabledItems becomes null through getOrNull and is passed on to
            // onItemSelected as null.
            val stableOnItemSelectedCallback = remember(model, enabledItems) {
                { newIdx: Int ->
                    model.onItemSelected(enabledItems.getOrNull(newIdx))
                }
            }
            // Mirrors the popup state so the Escape handler knows whether there is a popup to
            // close.
            val onExpandedChanged: (Boolean) -> Unit =
                { expanded ->
                    isPopupExpanded = expanded
                }

            // The box is also disabled when no item is selectable, even if enabled is true.
            SpeedSearchableComboBox(
                items = displayItems,
                selectedIndex = selectedIdx,
                onSelectedItemChange = stableOnItemSelectedCallback,
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled && enabledItems.isNotEmpty(),
                maxPopupHeight = maxPopupHeight,
                onExpandedChange = onExpandedChanged,
            )
        }
    }
}
