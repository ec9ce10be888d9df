package com.google.sherlock.frame.data.execution.stateinfo

/**
 * Marks a scope that is part of the DSL for building a [StateExecutionTree].
 * This annotation (`@StateExecutionTreeDsl`) utilizes Kotlin's DSL markers to prevent accidental
 * calls to outer scopes' functions from within a nested scope, ensuring the DSL is used correctly.
 */
@DslMarker
public annotation class StateExecutionTreeDsl
