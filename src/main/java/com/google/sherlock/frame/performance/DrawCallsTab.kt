/*
 * Shows draw calls in two panes: a single-selection table on the left and a detail pane 300dp wide
 * on the right. Selecting a table row passes that selection to the model. The detail pane reads
 * the model's selected draw call back as state. It shows the call's identifiers, then a dump
 * button, a progress message, a loading message or the dumped color attachment image. Which one
 * appears depends on whether the model's state collections contain the call's apiEvent. All model
 * state is read with collectAsState, so each change recomposes the parts that read it.
 */
package com.google.sherlock.frame.performance

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.android.tools.sherlock.common.system.utils.FeatureFlags
import com.google.sherlock.common.TableUtils
import com.google.sherlock.common.composables.FormColumn
import com.google.sherlock.common.composables.FormRow
import com.google.sherlock.common.composables.Table
import com.google.sherlock.workflow.capture.recording.replay.DumpedResources

import javax.swing.ListSelectionModel

import org.jetbrains.jewel.ui.Orientation
import org.jetbrains.jewel.ui.component.Divider
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun DrawCallsTab(model: DrawCallsTabModel) {
  val drawCallColumn = TableUtils.intColumn("apiEventId") { drawCall: DrawCallModel -> drawCall.apiEvent }
  val functionColumn = TableUtils.stringColumn("Function") { drawCall: DrawCallModel -> drawCall.displayName }
  // The apiEvent column is kept only while development debug mode is on. Otherwise takeIf yields
  // null, listOfNotNull drops it, and the table shows just the Function column.
  val columns = listOfNotNull(
    drawCallColumn.takeIf { FeatureFlags.developmentDebugMode.get() },
    functionColumn
  )

  // The delegated read makes this composable recompose whenever the model changes its selection,
  // which keeps the table highlight and the detail pane in step.
  val selectedDrawCall by model.selectedDrawCall.collectAsState()
  FormRow(verticalAlignment = Alignment.Top) {
    Table(
      Modifier.fillMaxHeight().weight(1f),
      columns,
      model.drawCalls,
      selectedDrawCall,
    ) {
      // Only one draw call can be selected at a time.
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
      selectionModel.addListSelectionListener { e ->
        if (e.valueIsAdjusting) return@addListSelectionListener
        val selected = selectedObject
        model.selectDrawCall(selected)
      }
    }

    // Content pane
    Box(modifier = Modifier.width(300.dp).fillMaxHeight(), contentAlignment = Alignment.Center) {
      if (selectedDrawCall != null) {
        // The value comes from a delegated property, so the compiler cannot smart-cast it after
        // the null check and needs the explicit non-null assertion.
        DrawCallInfo(selectedDrawCall!!, model)
      }
      else {
        Text("No draw call selected")
      }
    }
  }
}

@Composable
private fun DrawCallInfo(
  drawCall: DrawCallModel,
  model: DrawCallsTabModel
) {
  FormColumn(Modifier.fillMaxSize()) {
    LabelledValueText("Draw Call:", drawCall.apiEvent.toString())
    LabelledValueText("Function:", drawCall.displayName)
    LabelledValueText("Begin render pass command:", drawCall.renderPassBegin.toString())
    LabelledValueText("Command Buffer:", drawCall.commandBufferHandle.toString())
    Spacer(Modifier.height(16.dp))
    Divider(orientation = Orientation.Horizontal, modifier = Modifier.height(1.dp).fillMaxWidth())
    DumpedResourcesWrapper(drawCall, model)
  }
}

@Composable
private fun DumpedResourcesWrapper(
  drawCall: DrawCallModel,
  model: DrawCallsTabModel
) {
  val dumpResourcesStored by model.dumpResourcesStored.collectAsState()
  val dumpResourcesInProgress by model.dumpResourcesInProgress.collectAsState()
  val dumpedResources by model.selectedResources.collectAsState()
  Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
    when {
      // Branch order matters: any call not yet stored shows either the progress text or the dump
      // button, never the image. Only stored calls reach the loading or image branches.
      drawCall.apiEvent !in dumpResourcesStored -> {
        if (drawCall.apiEvent in dumpResourcesInProgress) {
          Text("Dumping resources ...")
        }
        else {
          FormRow {
            IconButton(onClick = { model.dumpResources(drawCall) }) {
              Icon(key = AllIconsKeys.Actions.Download, contentDescription = "Dump resources")
            }
            Text("Dump resources")
          }
        }
      }
      // A stored dump can still be null here while the model has not yet put the selected
      // resources into its state.
      dumpedResources == null -> {
        Text("Loading ...")
      }
      else -> {
        DumpedResources(dumpedResources!!)
      }
    }
  }
}

@Composable
private fun DumpedResources(dumpedResources: DumpedResources) {
  // Only the first COLOR attachment is shown. Attachments of any other type are ignored.
  val colorAttachment = dumpedResources.attachments.firstOrNull { it.type == DumpedResources.AttachmentType.COLOR }
  if (colorAttachment == null) {
    Text("No color attachment image")
  }
  else {
    Image(
      bitmap = colorAttachment.image,
      contentDescription = "Color attachment",
      modifier = Modifier.fillMaxWidth(),
    )
  }
}

@Composable
private fun LabelledValueText(label: String, value: String) {
  // Puts a bold label and its plain value side by side in one row.
  FormRow {
    Text(label, fontWeight = FontWeight.Bold)
    Text(value)
  }
}
