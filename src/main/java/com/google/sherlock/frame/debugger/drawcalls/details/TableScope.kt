/*
 * Entry point of the table DSL, where each row call adds one row.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

@TableDsl
interface TableScope {

  fun row(block: RowScope.() -> Unit)
}
