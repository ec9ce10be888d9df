/*
 * Collects the submits built through nested scopes and turns them into a CommandExecutionTree;
 * createTree sorts them by vkQueueSubmit, so the order of submit calls does not matter.
 */
package com.google.sherlock.frame.data.execution.commands

internal class CommandExecutionPresentScopeImpl(private val vkQueuePresent: Int) :
  CommandExecutionPresentScope {
  private val submits = mutableListOf<CommandExecutionTree.Submit>()

  override fun submit(vkQueueSubmit: Int, configure: CommandExecutionSubmitScope.() -> Unit) {
    val scope = CommandExecutionSubmitScopeImpl(vkQueueSubmit)
    // The whole block runs before the submit is built, so every primary buffer it declares is
    // included.
    scope.configure()
    submits.add(scope.build())
  }

  fun build(): CommandExecutionTree =
    CommandExecutionTree.createTree(vkQueuePresent, submits = submits)
}
