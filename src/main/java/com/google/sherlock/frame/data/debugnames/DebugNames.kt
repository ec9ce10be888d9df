/*
 * Names are collected by a Builder for each object and submit, where a repeated submit overwrites
 * the earlier name. build turns each object's map into a list sorted by submit. resolve then
 * binary-searches that list for the version in effect.
 */
package com.google.sherlock.frame.data.debugnames

import com.google.sherlock.frame.vulkan.enums.VkObjectType

/**
 * Debug names of Vulkan objects, keyed by the vkQueueSubmit from which on each name is in effect.
 * An object renamed between two submits shows its old name up to the first and its new name from
 * the second on.
 */
class DebugNames private constructor(
    private val namesByObject: Map<ObjectKey, List<Version>>,
) {

    /**
     * The name of the object at [vkQueueSubmit]: the latest name keyed at or before that submit.
     * Returns an empty string when the object has no such name.
     */
    fun resolve(objectType: VkObjectType, handle: Long, vkQueueSubmit: Int): String {
        // An object never named gives an empty string, as does a query before its first name.
        val versions = namesByObject[ObjectKey(objectType, handle)] ?: return ""
        // versions is sorted by submit with one entry per submit. On a miss, pick the latest
        // version before vkQueueSubmit; a query before the first version gives -1.
        val index = versions.binarySearchBy(vkQueueSubmit) { it.vkQueueSubmit }
        // Example: versions at submits 3 and 8. Query 8 finds index 1. Query 5 misses with
        // insertion point 1, so index is -2, giving -(-2) - 2 = 0, the submit-3 name. Query 1
        // gives index -1, resolved to -1, so getOrNull gives null and the result is empty.
        val resolvedIndex = if (index >= 0) index else -index - 2
        return versions.getOrNull(resolvedIndex)?.name.orEmpty()
    }

    private data class ObjectKey(val objectType: VkObjectType, val handle: Long)

    private data class Version(val vkQueueSubmit: Int, val name: String)

    class Builder {
        /**
         * Linked, so objects keep their first-added order; the inner map's submit keys are unique,
         * which gives the one-entry-per-submit rule resolve relies on.
         */
        private val namesByObject = linkedMapOf<ObjectKey, MutableMap<Int, String>>()

        /**
         * Names [handle] [name] from [vkQueueSubmit] on. A later add for the same object and
         * submit replaces the earlier name.
         */
        fun add(vkQueueSubmit: Int, objectType: VkObjectType, handle: Long, name: String): Builder {
            namesByObject.getOrPut(ObjectKey(objectType, handle)) { mutableMapOf() }[vkQueueSubmit] = name
            return this
        }

        fun build(): DebugNames =
            DebugNames(
                namesByObject.mapValues { (_, names) ->
                    names.map { (vkQueueSubmit, name) -> Version(vkQueueSubmit, name) }
                        .sortedBy { it.vkQueueSubmit }
                },
            )
    }

    companion object {
        /** Holds no names; every lookup gives an empty string. */
        val EMPTY = DebugNames(emptyMap())

        fun builder() = Builder()
    }
}
