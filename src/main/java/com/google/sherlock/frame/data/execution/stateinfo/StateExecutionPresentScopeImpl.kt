/*
 * Builds the tree for one present event: each submit call configures a fresh submit scope and
 * appends its result, and build wraps the submits in call order.
 */
package com.google.sherlock.frame.data.execution.stateinfo

/** Implementation of [StateExecutionPresentScope]. */
internal class StateExecutionPresentScopeImpl(private val vkQueuePresent: Int) :
    StateExecutionPresentScope {

    private val submits = ArrayList<StateExecutionTree.Submit>()

    override fun submit(vkQueueSubmit: Int, configure: StateExecutionSubmitScope.() -> Unit) {
        val scope = StateExecutionSubmitScopeImpl(vkQueueSubmit)
        scope.configure()
        submits.add(scope.build())
    }

    fun build(): StateExecutionTree {
        return StateExecutionTree.createTree(vkQueuePresent, submits.toList())
    }
}
