package com.google.sherlock.frame.data.execution.stateinfo

/**
 * The main builder for the state execution tree DSL. This class is the entry point
 * and is responsible for constructing the final [StateExecutionTree].
 */
@StateExecutionTreeDsl
class StateExecutionTreeDslBuilder {
    private var rootPresent: StateExecutionTree? = null

    /**
     * Defines the root [StateExecutionTree]
     * @param vkQueuePresent The API event index associated with the `vkQueuePresent` call.
     * @param configure A lambda with receiver to configure the submits and command buffers.
     */
    fun present(vkQueuePresent: Int, configure: StateExecutionPresentScope.() -> Unit) {
        // Only one present root is allowed per tree, so a second call throws IllegalStateException
        // instead of replacing the first.
        check(rootPresent == null) { "A present node has already been defined in this tree." }
        // The root is stored only after configure and build succeed, so a throwing lambda leaves
        // rootPresent null.
        StateExecutionPresentScopeImpl(vkQueuePresent).apply(configure).build().also {
            rootPresent = it
        }
    }

    /**
     * Builds and returns the final [StateExecutionTree].
     *
     * @throws IllegalStateException if [present] was not called.
     */
    fun build(): StateExecutionTree {
        return checkNotNull(rootPresent) { "A present node must be defined in the tree." }
    }
}
