package com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu

/**
 * Function reference for calling selectDefault in [stagingModel].
 */
internal class SelectDefaultReference(private val stagingModel: DeviceGpuCountersModel.StagingModel) :
  Function0<Unit> {
  /**
   * Each call delegates to selectDefault on the staging model.
   */
  override fun invoke() = stagingModel.selectDefault()
}
