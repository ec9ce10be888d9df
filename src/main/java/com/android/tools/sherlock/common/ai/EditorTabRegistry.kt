/*
 * Gives each open editor tab a stable id and picks the default target for assistant requests.
 * Callers report selections with onSelected and pass list a snapshot of the current tabs. Both
 * methods are synchronized, so ids and lastSelected change under one caller at a time.
 */
package com.android.tools.sherlock.common.ai

/**
 * Issues ids for the open editor tabs of one kind ([noun], e.g. "capture") that an assistant names
 * them by, and decides which tab a request without an id is about.
 *
 * A tab keeps its id while it stays open: the tab's name, or "name (noun n)" when an open tab
 * already has that name. The default target is the selected tab; else the only visible one; else
 * the one the user selected last ([onSelected]); else the only open one.
 */
class EditorTabRegistry<K : Any>(private val noun: String, val missingMessage: (String) -> String) {
  /** The open tabs at one moment, with the keys of the visible tabs and of the focused one. */
  class Snapshot<K>(val tabs: List<Tab<K>>, val visibleKeys: Set<K>, val selectedKey: K?) {
    class Tab<K>(val key: K, val name: String)
  }

  /** One open tab: its id, whether a request without an id is about it, and where it is. */
  class Entry(val id: String, val isDefaultTarget: Boolean, val tabPlacement: TabPlacement)

  private val ids = HashMap<K, String>()
  private var lastSelected: K? = null

  /** The user selected the tab of [key]. */
  @Synchronized
  fun onSelected(key: K) {
    lastSelected = key
  }

  /** One entry for each tab of [snapshot], in its order; ids of closed tabs are forgotten. */
  @Synchronized
  fun list(snapshot: Snapshot<K>): List<Entry> {
    val keys = snapshot.tabs.map { it.key }
    // Closing drops the tab's id, so a reopened tab gets a fresh id and the freed id may go to
    // another tab.
    ids.keys.retainAll(keys.toSet())
    for (tab in snapshot.tabs) {
      if (tab.key in ids) continue
      val taken = ids.values.toSet()
      // Ids are tried as the name, then "name (noun 2)", "name (noun 3)" and so on; for example, a
      // second open a.gfxr with noun capture becomes "a.gfxr (capture 2)". taken is rebuilt for
      // each tab, so tabs that are new in one snapshot do not collide.
      ids[tab.key] = generateSequence(1) { it + 1 }.map { if (it == 1) tab.name else "${tab.name} ($noun $it)" }.first { it !in taken }
    }
    val visible = keys.filter { it in snapshot.visibleKeys }
    // A closed lastSelected tab is skipped; with several open tabs and no rule matching, no entry
    // is the target.
    val target =
      snapshot.selectedKey?.takeIf { it in keys }
        ?: visible.singleOrNull()
        ?: lastSelected?.takeIf { it in keys }
        ?: keys.singleOrNull()
    return keys.map { key ->
      val placement =
        when (key) {
          // A null selectedKey matches no key, since keys are non-null.
          snapshot.selectedKey -> TabPlacement.SELECTED
          in snapshot.visibleKeys -> TabPlacement.VISIBLE
          else -> TabPlacement.BACKGROUND
        }
      Entry(ids.getValue(key), key == target, placement)
    }
  }
}

/** Where an open tab is: the focused one, shown in another split, or behind another tab. */
enum class TabPlacement {
  SELECTED,
  VISIBLE,
  BACKGROUND,
}
