/*
 * Row-level DSL, where each call appends one cell as text or as a handle.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

import com.google.sherlock.frame.HandleFormatter

@TableDsl
interface RowScope {

  fun text(text: String)

  fun text(value: Number)

  fun handle(handle: HandleFormatter.Handle)
}
