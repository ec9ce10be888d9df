/*
 * Holds which GPU counters are selected for a device, seeded from the device's Perfetto GPU
 * counter descriptor and published as a StateFlow map keyed by counter ID. Edits go to a separate
 * StagingModel built from that map. Each counter gets its own checkbox, the counters are bucketed
 * under tri-state group checkboxes, and one tri-state checkbox sits over all groups. The published
 * map changes only when applyCounters copies the staged checkbox states back, and selectedCounters
 * then recomputes the list of checked specs.
 */
package com.google.sherlock.workflow.capture.newcapture.ui.perfetto.gpu

import com.android.tools.sherlock.common.system.common.GpuCounterGroupMatcher
import com.google.sherlock.common.mapToStateFlow
import com.google.sherlock.common.models.checkbox.SimpleCheckboxModel
import com.google.sherlock.common.models.checkbox.TriStateCheckboxModel
import com.google.sherlock.register.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterGroup
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec

class DeviceGpuCountersModel(
  device: Device,
  val scope: CoroutineScope,
  /**
   * A counter ID selection list which, if present, ignores default selections and marks
   * these as selected.
   */
  initialSelectedIds: List<Int>? = null,
) {
  data class CounterSelection(
    val isSelected: Boolean,
    val counter: GpuCounterSpec,
    val groups: List<GpuCounterGroup>,
  )

  data class StagingCounter(
    val counter: GpuCounterSpec,
    val groups: List<GpuCounterGroup>,
    val checkbox: SimpleCheckboxModel,
  )

  class StagingModel(
    initialCounters: Map<Int, CounterSelection>,
    scope: CoroutineScope,
  ) {
    val stagingCounters: Map<Int, StagingCounter> =
      initialCounters.mapValues { (_, it) ->
        StagingCounter(
          it.counter,
          it.groups,
          SimpleCheckboxModel(scope, it.isSelected),
        )
      }
    /**
     * A counter in several groups is added to each of them, and every group holds the same
     * StagingCounter with the same checkbox instance. Groups are ordered by the enum's natural
     * order.
     */
    val groupedCounters: List<CounterGroupModel> =
      stagingCounters.values
        .flatMap { counter -> counter.groups.map { it to counter } }
        .groupBy({ it.first }, { it.second })
        .map { CounterGroupModel(it.key, it.value, scope) }
        .sortedBy { it.group }
    val allCountersCheckboxModel =
      TriStateCheckboxModel(scope = scope, children = groupedCounters.map { it.checkboxModel })

    /**
     * Resets every staged checkbox to the spec's selectByDefault, even when the model was built
     * from an explicit ID list. The published map is unchanged until applyCounters runs.
     */
    fun selectDefault() {
      stagingCounters.values.forEach {
        it.checkbox.onCheckedChange(it.counter.selectByDefault)
      }
    }
  }

  data class CounterGroupModel(
    val group: GpuCounterGroup,
    val counters: List<StagingCounter>,
    private val scope: CoroutineScope,
  ) {
    val checkboxModel = TriStateCheckboxModel(scope = scope, children = counters.map { it.checkbox })
  }

  private val _counters: MutableStateFlow<Map<Int, CounterSelection>> =
    MutableStateFlow(initialCounterSelections(device, initialSelectedIds))
  val counters: StateFlow<Map<Int, CounterSelection>> = _counters.asStateFlow()
  val selectedCounters: StateFlow<List<GpuCounterSpec>> =
    counters.mapToStateFlow(scope) { map -> map.values.filter { it.isSelected }.map { it.counter } }

  fun applyCounters(stagingModel: StagingModel) {
    // Rebuilds the whole map from the staged checkboxes, so the published selection keeps the same
    // set of counter IDs.
    _counters.value =
      stagingModel.stagingCounters
        .mapValues { (_, counter) ->
          CounterSelection(
            counter.checkbox.isChecked(),
            counter.counter,
            counter.groups,
          )
        }
  }

  companion object {
    private fun initialCounterSelections(
      device: Device,
      initialSelectedIds: List<Int>?,
    ): Map<Int, CounterSelection> {
      // Throws a NullPointerException if the device reports no GPU counter descriptor.
      val capabilities = device.perfettoCapabilities.gpuCounterDescriptor!!.specsList!!
      // Groups are only guessed from names when the device reports none at all.
      val autoDetectGroups = capabilities.none { it.groupsCount > 0 }
      // If two specs share a counter ID, associateBy keeps the later one.
      return capabilities
        .map {
          val groups = group(it, autoDetectGroups)
          // With an ID list, only the listed counters start selected, so an empty list selects
          // none. Without a list, each spec's selectByDefault applies.
          CounterSelection(
            initialSelectedIds?.contains(it.counterId) ?: it.selectByDefault,
            it,
            groups,
          )
        }
        .associateBy { it.counter.counterId }
    }

    private fun group(
      spec: GpuCounterSpec,
      autoDetectGroups: Boolean,
    ): List<GpuCounterGroup> = when {
      autoDetectGroups -> listOf(GpuCounterGroupMatcher.match(spec.name, spec.description))
      spec.groupsList.isEmpty() -> listOf(GpuCounterGroup.UNCLASSIFIED)
      else -> spec.groupsList
    }
  }
}
