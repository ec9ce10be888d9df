// Stand-in for Jewel (org.jetbrains.jewel), which is not served here: the tree model shown by LazyTree.
package org.jetbrains.jewel.foundation.lazy.tree

/** A forest of [roots]; a node's children are generated when first asked for. */
class Tree<T> internal constructor(val roots: List<Element<T>>) {
  fun isEmpty(): Boolean = roots.isEmpty()

  /** Every element, parents before their children, in display order. */
  fun walkDepthFirst(): Sequence<Element<T>> = sequence {
    suspend fun SequenceScope<Element<T>>.visit(element: Element<T>) {
      yield(element)
      if (element is Element.Node) element.children.forEach { visit(it) }
    }
    roots.forEach { visit(it) }
  }

  sealed interface Element<T> {
    val data: T

    /** 0 for the roots. */
    val depth: Int
    val parent: Element<T>?
    val childIndex: Int

    /** The key of this element: selection and open nodes are kept by it. */
    val id: Any

    /** From the root down to this element. */
    fun path(): List<Element<T>> = generateSequence(this) { it.parent }.toList().asReversed()

    class Leaf<T>(
      override val data: T,
      override val depth: Int,
      override val childIndex: Int,
      override val parent: Element<T>?,
      override val id: Any,
    ) : Element<T> {
      override fun toString() = "Leaf($id)"
    }

    class Node<T>(
      override val data: T,
      override val depth: Int,
      override val childIndex: Int,
      override val parent: Element<T>?,
      override val id: Any,
      private val childrenGenerator: (parent: Node<T>) -> List<Element<T>>,
    ) : Element<T> {
      val children: List<Element<T>> by lazy { childrenGenerator(this) }

      override fun toString() = "Node($id)"
    }
  }

  companion object {
    val EMPTY: Tree<Any?> = Tree(emptyList())
  }
}

/** Adds elements one level down; [addNode]'s generator adds that node's children. */
open class ChildrenGeneratorScope<T> internal constructor(
  private val parent: Tree.Element<T>?,
  private val depth: Int,
) {
  private val builders = mutableListOf<(Int) -> Tree.Element<T>>()

  fun addNode(data: T, id: Any? = null, childrenGenerator: ChildrenGeneratorScope<T>.() -> Unit = {}) {
    builders += { index ->
      Tree.Element.Node(data, depth, index, parent, id ?: defaultId(index)) { node ->
        ChildrenGeneratorScope<T>(node, depth + 1).apply(childrenGenerator).build()
      }
    }
  }

  fun addLeaf(data: T, id: Any? = null) {
    builders += { index -> Tree.Element.Leaf(data, depth, index, parent, id ?: defaultId(index)) }
  }

  private fun defaultId(index: Int): Any = listOf(parent?.id, index)

  internal fun build(): List<Tree.Element<T>> = builders.mapIndexed { index, builder -> builder(index) }
}

/** The scope of [buildTree]: adds the roots. */
class TreeGeneratorScope<T> internal constructor() : ChildrenGeneratorScope<T>(null, 0)

fun <T> buildTree(builder: TreeGeneratorScope<T>.() -> Unit): Tree<T> = Tree(TreeGeneratorScope<T>().apply(builder).build())
