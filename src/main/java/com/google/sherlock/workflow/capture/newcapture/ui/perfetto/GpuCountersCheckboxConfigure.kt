/*
 * Wraps PerfettoConfigFormModel as a no-argument callback that triggers its GPU counter
 * configuration.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto

internal class GpuCountersCheckboxConfigure(
  private val model: PerfettoConfigFormModel,
) : Function0<Unit> {
  override operator fun invoke() {
    model.onConfigureGpuCounters();
  }
}
