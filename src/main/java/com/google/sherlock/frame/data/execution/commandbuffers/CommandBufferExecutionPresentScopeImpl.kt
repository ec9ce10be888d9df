/*
 * Collects the submits for one present, builds a submit scope for each, and hands them to
 * createTree.
 */
package com.google.sherlock.frame.data.execution.commandbuffers

internal class CommandBufferExecutionPresentScopeImpl(
    private val vkQueuePresent: Int
) : CommandBufferExecutionPresentScope {
    private val submits = mutableListOf<CommandBufferExecutionTree.Submit>()

    override fun submit(
        vkQueueSubmit: Int,
        configure: CommandBufferExecutionSubmitScope.() -> Unit
    ) {
        val scope = CommandBufferExecutionSubmitScopeImpl(vkQueueSubmit)
        // The block must run before build so that the submit includes its primary buffers.
        configure(scope)
        submits.add(scope.build())
    }

    /**
     * createTree sorts submits by vkQueueSubmit, so call order does not matter.
     */
    fun build() = CommandBufferExecutionTree.createTree(vkQueuePresent, submits)
}
