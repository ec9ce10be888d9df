/*
 * Renders a pipeline's vertex input stage as a form: a row with the primitive topology's enum
 * name, then a table of vertex attributes. VertexInputPanel lays out the topology row and
 * delegates to AttributesTable, which defines the columns and sorts the attributes for the shared
 * Table composable.
 */
package com.google.sherlock.frame.pipelines.vertexinput

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.sherlock.common.TableUtils
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.composables.Table
import com.google.sherlock.frame.pipelines.stages.VertexInput
import com.google.sherlock.frame.vulkan.types.VkVertexInputAttributeDescription
import com.intellij.util.ui.ColumnInfo
import org.jetbrains.jewel.ui.component.Text

@Composable
fun VertexInputPanel(vertexInput: VertexInput) {
  FormColumn {
    FormRow {
      Text("Topology:", fontWeight = FontWeight.Bold)
      Text(vertexInput.inputAssembly.topology.name, modifier = Modifier.padding(start = 8.dp))
    }

    AttributesTable(vertexInput)
  }
}

@Composable
private fun AttributesTable(vertexInput: VertexInput) {
  // Sorting by binding first, then location, keeps the attributes of one binding together; for
  // example, binding 1 with location 0 comes after binding 0 with location 3.
  val order: Comparator<VkVertexInputAttributeDescription> =
      compareBy<VkVertexInputAttributeDescription> { it.binding }.thenBy { it.location }

  val columns: List<ColumnInfo<VkVertexInputAttributeDescription, *>> =
      listOf(
          TableUtils.intColumn("Binding") { it.binding },
          TableUtils.intColumn("Location") { it.location },
          TableUtils.stringColumn("Format") { it.format.name },
          TableUtils.intColumn("Offset") { it.offset },
      )
  FormColumn {
    Text("Vertex Bindings and Attributes:", fontWeight = FontWeight.Bold)
    // sortedWith returns a new list, so the stage's own attribute list keeps its order.
    Table<VkVertexInputAttributeDescription>(
        modifier = Modifier.fillMaxSize(),
        columns = columns,
        items = vertexInput.attributes.sortedWith(order),
    )
  }
}
