/*
 * Turns an execution tree into a command tree. Each call hands the command names, render pass
 * summaries and debug info to a fresh ExecutionCommandTreeTransformer and returns its result.
 */
package com.google.sherlock.frame.debugger.drawcalls.navigation

import com.google.sherlock.frame.data.debuginfo.DebugInfoDataSource
import com.google.sherlock.frame.data.execution.ExecutionTree
import com.google.sherlock.frame.data.execution.names.CommandNamePool
import com.google.sherlock.frame.data.renderpass.RenderPassSummary

/** Transforms an ExecutionTree into a CommandTreeNode. */
object CommandTreeTransformer {
  fun transform(
      tree: ExecutionTree,
      commandNames: CommandNamePool,
      renderPasses: List<RenderPassSummary>,
      debugInfo: DebugInfoDataSource,
  ): CommandTreeNode =
      ExecutionCommandTreeTransformer(commandNames, renderPasses, debugInfo).toCommandTree(tree)
}
