package com.google.sherlock.frame.data.execution.stateinfo

/**
 * Builds the state execution tree with the given DSL.
 */
fun buildStateExecutionTree(configure: StateExecutionTreeDslBuilder.() -> Unit): StateExecutionTree {
  // Each call configures a fresh builder, so trees built separately share no builder state.
  return StateExecutionTreeDslBuilder().apply { configure() }.build()
}
