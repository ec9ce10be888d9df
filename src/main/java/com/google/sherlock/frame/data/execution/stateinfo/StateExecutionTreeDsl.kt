package com.google.sherlock.frame.data.execution.stateinfo

/**
 * Marks a scope that is part of the DSL for building a [StateExecutionTree].
 * This annotation (`@StateExecutionTreeDsl`) utilizes Kotlin's DSL markers to prevent accidental
 * calls to outer scopes' functions from within a nested scope, ensuring the DSL is used correctly.
 */
@DslMarker
public annotation class StateExecutionTreeDsl

/**
 * Builds the state execution tree with the given DSL.
 */
fun buildStateExecutionTree(configure: StateExecutionTreeDslBuilder.() -> Unit): StateExecutionTree {
  // Each call configures a fresh builder, so trees built separately share no builder state.
  return StateExecutionTreeDslBuilder().apply { configure() }.build()
}
