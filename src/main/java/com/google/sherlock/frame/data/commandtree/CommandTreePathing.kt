/*
 * Finds paths through a tree of CommandTreeNode by recursing depth-first over children. One
 * mutable list holds the current path from the root, growing on descent and shrinking on
 * backtrack. Also yields every node lazily in preorder.
 */
package com.google.sherlock.frame.data.commandtree

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
object CommandTreePathing {
    fun findFirstPath(origin: CommandTreeNode, target: CommandTreeNode): List<CommandTreeNode> {
        val path = mutableListOf(origin)
        if (path.last() == target) return path
        path.findFirstPath(target)
        // If no target was found, backtracking leaves only the origin in the list, so an empty
        // list means no path.
        if (path.last() == target) {
            return path
        } else {
            return listOf()
        }
    }

    private fun MutableList<CommandTreeNode>.findFirstPath(target: CommandTreeNode) {
        if (this.last() == target) return
        val children = this.last().children
        for (child in children) {
            this.add(child)
            this.findFirstPath(target)
            // Return without removing, so the target stays last for the caller's checks.
            if (this.last() == target) return
            this.removeLast()
        }
    }

    fun forEachPath(self: CommandTreeNode, onNode: (List<CommandTreeNode>) -> Unit) {
        val path = mutableListOf(self)
        path.forEachPath(onNode)
    }

    private fun MutableList<CommandTreeNode>.forEachPath(onNode: (List<CommandTreeNode>) -> Unit) {
        // The copy gives the callback a snapshot, since the list changes afterwards.
        onNode(this.toList())

        val children = this.last().children
        for (child in children) {
            this.add(child)
            this.forEachPath(onNode)
            this.removeLast()
        }
    }

    fun nodesSequence(self: CommandTreeNode): Sequence<CommandTreeNode> = sequence<CommandTreeNode> {
        yield(self)
        for (it in self.children) {
            yieldAll(nodesSequence(it))
        }
    }
}
