package com.google.sherlock.frame.data.draw

/** Sealed interface for groups of report elements of the same kind. */
sealed interface ElementGroup {
  /**
   * No group here rejects an empty list.
   */
  data class Properties(val properties: List<ReportElement.Property>) : ElementGroup

  data class BulletList(val items: List<ReportElement.BulletItem>) : ElementGroup

  /**
   * Holds exactly one block, unlike the list-holding groups.
   */
  data class SingleBlock(val block: ReportElement.Block) : ElementGroup

  data class Lines(val lines: List<ReportElement.Line>) : ElementGroup

  data class SingleTable(val table: ReportElement.Table) : ElementGroup
}
