/*
 * Shows a Compose dialog where GPU counter choices are edited on a staging copy of the model's
 * counters, and the model is changed only when the user confirms with OK. The staging copy runs in
 * a child of the model's coroutine scope, which is cancelled on dispose. Opening, OK and cancel
 * each log an analytics event before the base dialog acts.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu

import androidx.compose.runtime.Composable
import com.android.tools.sherlock.common.analytics.SherlockAnalytics
import com.android.tools.sherlock.common.analytics.log
import com.android.tools.sherlock.common.system.common.composables.ComposeDialog
import com.google.sherlock.common.createChildScope
import com.google.wireless.android.sdk.stats.SherlockEvent
import com.intellij.openapi.project.Project
import java.awt.Dimension
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Dialog for selecting GPU counters.
 */
class GpuCountersDialog(
  project: Project,
  val model: DeviceGpuCountersModel,
) : ComposeDialog(project, title = "GPU Counters", size = Dimension(1200, 650)) {
  // Scope is a child of the model's scope; the scope will be cancelled whenever the owning model's
  // scope is cancelled.
  private val scope: CoroutineScope = model.scope.createChildScope(true)
  val stagingModel = DeviceGpuCountersModel.StagingModel(model.counters.value, scope)

  @Composable
  override fun Content() {
    GpuCountersForm(stagingModel)
  }

  override fun doOKAction() {
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GPU_COUNTER_SELECTION_DIALOG_PROCEED).log()
    // Applied before the base OK action closes the dialog, while the staging scope is still
    // active.
    model.applyCounters(stagingModel)
    super.doOKAction()
  }

  override fun doCancelAction() {
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GPU_COUNTER_SELECTION_DIALOG_CANCELLED).log()
    super.doCancelAction()
  }

  override fun show() {
    SherlockAnalytics.sherlockEvent(SherlockEvent.Type.GPU_COUNTER_SELECTION_DIALOG_OPENED).log()
    super.show()
  }

  override fun dispose() {
    // Cancelled before the base dispose so the staging model's coroutines stop with the dialog
    // instead of running until the model's own scope ends.
    scope.cancel()
    super.dispose()
  }
}
