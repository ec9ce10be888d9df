/*
 * Renders a frame's vertex input state as a Compose form: a bold topology label with its value,
 * then a table of vertex attributes. VertexInputPanel lays out the topology row and delegates to
 * AttributesTable, which builds six columns and feeds them the attributes ordered by binding and
 * then by location.
 */
package com.google.sherlock.frame.pipelines.vertexinput

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.TableUtils.intColumn
import com.google.sherlock.common.TableUtils.stringColumn
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.composables.Table
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.intellij.util.ui.ColumnInfo
import org.jetbrains.jewel.ui.component.Text

/** The UI for a frame's vertex input */
@Composable
fun VertexInputPanel(vertexInput: VertexInput) {
  FormColumn {
    FormRow {
      Text("Topology:", fontWeight = FontWeight.Bold)
      // Shows the topology enum constant's name, indented 8dp from its label.
      Text(vertexInput.topology.name, modifier = Modifier.padding(start = 8.dp))
    }

    // Attributes table
    AttributesTable(vertexInput)
  }
}

@Composable
private fun AttributesTable(vertexInput: VertexInput) {
  // Sort attributes by (binding, location).
  val attributesComparator = compareBy<VertexInputAttribute> { it.binding }.thenBy { it.location }

  // Each column pulls one value per attribute row, and enum fields are shown by their constant
  // names.
  val columns: List<ColumnInfo<VertexInputAttribute, *>> =
    listOf(
      intColumn("Binding") { it.binding },
      intColumn("Location") { it.location },
      intColumn("Stride") { it.bindingStride },
      stringColumn("Input Rate") { it.bindingInputRate.name },
      stringColumn("Format") { it.format.name },
      intColumn("Offset") { it.offset },
    )

  FormColumn {
    Text("Vertex Bindings and Attributes:", fontWeight = FontWeight.Bold)
    // sortedWith returns a new list and leaves vertexInput.attributes untouched, so attributes
    // (binding 1, location 0) and (binding 0, location 2) are listed binding 0 first.
    Table(modifier = Modifier.fillMaxSize(), columns, vertexInput.attributes.sortedWith(attributesComparator))
  }
}
