/*
 * Compose helpers for a details panel that build label/value rows, a column table and handle text
 * with an open button. The String, List and Number overloads of Labelled all pass through the
 * content-slot Labelled, which puts a fixed-width Label beside the content in a Row; values render
 * through Value in the editor font. Table runs the caller's block against a fresh TableBuilder
 * first and only then lays out the collected columns side by side. OpenableHandle places a small
 * icon button over the right end of the handle text.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.sherlock.frame.HandleFormatter
import com.google.sherlock.frame.HandleText
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

// Fixed width of the label that is prepended to a Labelled composable.
private val LABEL_WIDTH = 200.dp

@Composable
fun Labelled(label: String, value: String) {
    Labelled(label) { Value(value) }
}

@Composable fun Labelled(label: String, values: List<String>) {
    // Each string becomes its own Value, stacked vertically; an empty list leaves the label beside
    // an empty Column.
    Labelled(label) {
        Column {
            values.forEach { Value(it) }
        }
    }
}

@Composable fun Labelled(label: String, value: Number) {
    Labelled(label) { Value(value.toString()) }
}

/**
 * With the Top default, a label stays level with the first line of content that spans several
 * lines.
 */
@Composable
fun Labelled(
    label: String,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable () -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = verticalAlignment) {
        Label(label)
        content()
    }
}

/*
Renders a table that can be used to display data in columns.
 */
@Composable
fun Table(headers: List<String>, block: TableScope.() -> Unit) {
    // A new builder is made on every recomposition, and block runs during composition, so the
    // columns are rebuilt each time.
    val table = TableBuilder(headers)
    block(table)
    Row(
        horizontalArrangement = Arrangement.spacedBy(TABLE_COLUMN_GAP),
        verticalAlignment = Alignment.Top,
    ) {
        for (column in table.columns) {
            // The 64dp minimum keeps short columns from collapsing; a column still grows to fit
            // its widest cell.
            Column(modifier = Modifier.widthIn(min = TABLE_COLUMN_MIN_WIDTH)) {
                Text(text = column.header, color = JewelTheme.globalColors.text.info)
                column.cells.forEach { it() }
            }
        }
    }
}

// Gap between table columns
private val TABLE_COLUMN_GAP = 16.dp

// Minimum width of a table column
private val TABLE_COLUMN_MIN_WIDTH = 64.dp

/** Handle text with an icon button to open more details. */
@Composable
internal fun OpenableHandle(
    handle: HandleFormatter.Handle,
    contentDescription: String,
    onOpen: () -> Unit,
) {
    Box {
        // The end padding of 4dp plus the 16dp button size reserves 20dp, so the text never runs
        // under the button.
        HandleText(handle, modifier = Modifier.padding(end = 4.dp + OPEN_BUTTON_SIZE))
        // matchParentSize takes the text's measured size without changing how the outer Box is
        // measured, so the button sits at the text's right edge.
        Box(Modifier.matchParentSize()) {
            IconButton(
                onClick = onOpen,
                modifier = Modifier.align(Alignment.CenterEnd).size(OPEN_BUTTON_SIZE),
            ) {
                Icon(
                    key = AllIconsKeys.Actions.MoveToWindow,
                    contentDescription = contentDescription,
                )
            }
        }
    }
}

/** The size of the open button in the OpenableHandle composable. */
private val OPEN_BUTTON_SIZE = 16.dp

@Composable
private fun Label(label: String) {
    // The fixed 200dp width lines up values across consecutive Labelled rows; a longer label wraps
    // within that width.
    Text(text = label, modifier = Modifier.width(LABEL_WIDTH), color = JewelTheme.globalColors.text.info)
}

@Composable
internal fun Value(value: String) {
    Text(text = value, fontFamily = JewelTheme.editorTextStyle.fontFamily)
}
