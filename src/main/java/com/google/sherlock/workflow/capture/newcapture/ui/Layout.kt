/*
 * Shared layout pieces for the new-capture dialogs: a label column of fixed width so form rows
 * line up, and titled sections that indent their content.
 */
package com.google.sherlock.workflow.capture.newcapture.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.composables.DescriptionSubText
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import java.awt.Dimension
import org.jetbrains.jewel.ui.component.Text

/** The size the new-capture dialogs open with. */
val PREFERRED_DIALOG_SIZE = Dimension(760, 620)

/** A choice with a name to show. */
interface DisplayName {
  // Implemented by the LaunchOptionsModel mode enums, whose constructors set it.
  val displayName: String
}

/**
 * Every LabeledFormRow uses this width, so the content starts at the same horizontal position in
 * each row.
 */
private val LABEL_WIDTH = 150.dp

/** One form line: [label] in a fixed-width column, then [content]. */
@Composable
fun LabeledFormRow(label: String, content: @Composable RowScope.() -> Unit) {
  FormRow {
    Box(Modifier.width(LABEL_WIDTH)) { Text(label) }
    content()
  }
}

/** A titled part of a form: [title] (with [subtitle] under it and [actionContent] beside it), then [content]. */
@Composable
fun Section(
  title: String,
  subtitle: String? = null,
  actionContent: @Composable () -> Unit = {},
  content: @Composable () -> Unit,
) {
  // The bottom padding separates consecutive sections.
  FormColumn(Modifier.padding(bottom = 12.dp)) {
    FormRow {
      Text(title, fontWeight = FontWeight.Bold)
      Spacer(Modifier.width(8.dp))
      actionContent()
    }
    subtitle?.let { DescriptionSubText(it) }
    // Content is indented 12 dp under the title.
    Box(Modifier.padding(start = 12.dp)) { content() }
  }
}
