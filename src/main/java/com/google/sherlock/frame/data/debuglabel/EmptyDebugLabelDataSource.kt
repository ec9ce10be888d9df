package com.google.sherlock.frame.data.debuglabel

/** DebugLabelDataSource that always return empty debug labels. */
object EmptyDebugLabelDataSource : DebugLabelDataSource {
  override fun getAll(): List<DebugLabelDataSource.Label> = listOf()

  /**
   * The same shared empty instance is returned for every containerBegin.
   */
  override fun get(containerBegin: Int): DebugLabelDataSource.Labels =
    DebugLabelDataSource.Labels.EMPTY
}
