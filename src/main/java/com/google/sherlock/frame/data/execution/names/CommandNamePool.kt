/*
 * Maps api events to function names; Builder fills the map and build freezes it. add interns each
 * name through a map keyed by the name itself, so every event that calls the same function holds
 * the same String instance.
 */
package com.google.sherlock.frame.data.execution.names

/**
 * Function names of commands, keyed by api event. Each distinct name is stored once and shared by
 * every event that calls that function.
 */
class CommandNamePool private constructor(
  private val namesByApiEvent: Map<Int, String>,
) {
  /** Returns the function name of [apiEvent], or [defaultValue] if the pool has none for it. */
  fun getOrDefault(apiEvent: Int, defaultValue: String): String =
    namesByApiEvent[apiEvent] ?: defaultValue

  class Builder internal constructor() {
    private val names = mutableMapOf<String, String>()
    private val namesByApiEvent = mutableMapOf<Int, String>()

    /** Adds the name of one event; a later name for the same event replaces the earlier one. */
    fun add(apiEvent: Int, functionName: String) {
      namesByApiEvent[apiEvent] = names.getOrPut(functionName) { functionName }
    }

    /**
     * toMap copies the map, so later add calls leave pools that are already built unchanged.
     */
    fun build(): CommandNamePool = CommandNamePool(namesByApiEvent.toMap())
  }

  companion object {
    /** A pool without names, so every lookup falls back to its default. */
    val EMPTY = CommandNamePool(emptyMap())

    fun builder(): Builder = Builder()
  }
}
