/*
 * Declares what one detail row of the table DSL may hold: handles, openable handles with an open
 * action, and number or string text.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import com.google.sherlock.frame.HandleFormatter

/**
 * DSL scope for specifying a detail row.
 */
@TableDsl
interface RowScope {
  fun handle(handle: HandleFormatter.Handle)

  fun openableHandle(handle: HandleFormatter.Handle, contentDescription: String, onOpen: () -> Unit)

  fun text(value: Number)

  fun text(text: String)
}
