package com.google.sherlock.frame.data.draw

/** A [DrawStateDataSource] which returns `null` for all operations. */
object EmptyDrawStateDataSource : DrawStateDataSource {
    /**
     * Both lookups always return null, so callers never receive a draw state.
     */
    override suspend fun get(drawApiEvent: Int): DrawState? = null

    override suspend fun get(
        secondaryExecutionEvent: Int,
        drawApiEvent: Int,
    ): DrawState? = null
}
