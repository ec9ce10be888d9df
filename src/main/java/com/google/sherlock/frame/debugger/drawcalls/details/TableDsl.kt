/*
 * Keeps nested table and row lambdas from implicitly calling outer-scope members.
 */
package com.google.sherlock.frame.debugger.drawcalls.details

@DslMarker
internal annotation class TableDsl
