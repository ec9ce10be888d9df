package com.google.sherlock.frame.data.source

import com.google.sherlock.frame.data.sql.state.StateInfoEntry

/** Reports the state active at a draw call. */
interface StateInfoDataSource {
  /** The state entries active at the draw call [drawCallEventId]; empty if it has none. */
  suspend fun collect(drawCallEventId: Int): List<StateInfoEntry>
}
