/*
 * Singleton StateInfoDataSource with no state information: collecting entries for any draw call
 * event id gives an empty list, never null.
 */
package com.google.sherlock.frame.data.source.empty

import androidx.compose.runtime.internal.StabilityInferred
import com.google.sherlock.frame.data.source.StateInfoDataSource
import com.google.sherlock.frame.data.sql.state.StateInfoEntry

@StabilityInferred(parameters = 1)
object EmptyStateInfoDataSource : StateInfoDataSource {

  override suspend fun collect(drawCallEventId: Int): List<StateInfoEntry> = emptyList()
}
