package com.google.sherlock.frame.debugger.drawcalls.navigation

/** Scope marker for the command tree DSL scopes. */
@DslMarker annotation class CommandTreeDsl
