/*
 * Folds the validity flags of many inputs into one flow, which switches to a fresh combine of all
 * flags whenever the registered list changes.
 */
package com.google.sherlock.common.models

import com.google.sherlock.common.flatMapLatestToStateFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

/** A form whose inputs are valid while every flow registered with [registerValidFlows] is true. */
open class ValidationFormModel(scope: CoroutineScope) {
  private val validFlows = MutableStateFlow<List<StateFlow<Boolean>>>(emptyList())

  /** True while all registered flows are true; true when none are registered. */
  val hasValidInputs: StateFlow<Boolean> =
    validFlows.flatMapLatestToStateFlow(scope, true) { flows ->
      if (flows.isEmpty()) flowOf(true) else combine(flows) { valid -> valid.all { it } }
    }

  fun registerValidFlows(flows: List<StateFlow<Boolean>>) {
    // Appends, so a flow registered twice is listed twice, which does not change the result; flows
    // are never removed.
    validFlows.value += flows
  }
}
