/*
 * Holds the state of a frame's draw-call tab: the draw calls flattened from the Vulkan command
 * tree, the current selection, and which draw calls have resources dumped or being dumped. At
 * startup, draw-call api events that already have dumps on disk are merged into the stored set. A
 * dump replays the capture on a device and marks the api event stored once the replay finishes.
 * The selected resources are loaded through a small cache only when the selection is in the stored
 * set, so selecting and dumping can happen in either order.
 */
package com.google.sherlock.frame.performance

import com.google.common.cache.CacheBuilder
import com.google.common.cache.CacheLoader
import com.google.common.cache.LoadingCache
import com.google.sherlock.common.combineToStateFlow
import com.google.sherlock.common.mapAsyncToStateFlow
import com.google.sherlock.frame.BaseModel
import com.google.sherlock.frame.GfxrCaptureInfo
import com.google.sherlock.frame.data.FrameDebugger
import com.google.sherlock.frame.data.commandtree.CommandTreePathing
import com.google.sherlock.workflow.capture.recording.replay.DefaultReplayUtils
import com.google.sherlock.workflow.capture.recording.replay.DumpResources
import com.google.sherlock.workflow.capture.recording.replay.DumpResourcesFactory
import com.google.sherlock.workflow.capture.recording.replay.DumpedResources
import com.google.sherlock.workflow.capture.recording.replay.ReplayCaptureUtils
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DrawCallsTabModel(
  override val project: Project,
  override val scope: CoroutineScope,
  private val frameInfo: FrameDebugger.FrameInfo,
  private val captureInfo: GfxrCaptureInfo,
  private val replayCaptureUtils: ReplayCaptureUtils = DefaultReplayUtils,
  private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : BaseModel {

  private val logger: Logger = Logger.getInstance(this::class.java)

  private val _selectedDrawCall = MutableStateFlow<DrawCallModel?>(null)
  val selectedDrawCall: StateFlow<DrawCallModel?> = _selectedDrawCall.asStateFlow()

  /**
   * Api events whose resources are on disk; entries are only ever added, at startup or after a
   * replay finishes.
   */
  private val _dumpResourcesStored = MutableStateFlow<Set<Int>>(setOf())
  val dumpResourcesStored: StateFlow<Set<Int>> = _dumpResourcesStored.asStateFlow()

  /**
   * Api events with a replay running; each one stays here until its launch ends, whether or not
   * the replay succeeded.
   */
  private val _dumpResourcesInProgress = MutableStateFlow<Set<Int>>(setOf())
  val dumpResourcesInProgress: StateFlow<Set<Int>> = _dumpResourcesInProgress.asStateFlow()

  // Resources are only loaded for the selected draw call once they have been dumped.
  val selectedResources: StateFlow<DumpedResources?> =
    selectedDrawCall.combineToStateFlow(dumpResourcesStored, scope) { drawCall, completed ->
        if (drawCall != null && completed.contains(drawCall.apiEvent)) {
          // Example: with event 42 selected and stored {} this yields null; once a dump adds 42,
          // it yields the draw call and loading starts.
          drawCall
        } else {
          null
        }
      }
      .mapAsyncToStateFlow(scope) { drawCall -> drawCall?.let { resourcesCache[it.apiEvent].await() } }

  /**
   * Caching the Deferred rather than the result lets repeated selections of one event share a
   * single load; at most 10 events are kept.
   */
  private val resourcesCache: LoadingCache<Int, Deferred<DumpedResources>> =
    CacheBuilder.newBuilder()
      .maximumSize(10)
      .build(
        object : CacheLoader<Int, Deferred<DumpedResources>>() {
          override fun load(key: Int): Deferred<DumpedResources> {
            return scope.async {
              DumpResources.loadDumpedResources(
                captureInfo.files.temp.parentFile,
                key,
                ioDispatcher,
              )
            }
          }
        },
      )

  init {
    scope.launch {
      _dumpResourcesStored.update {
        // Adding to the current set keeps any events stored by a dump that finished before this
        // scan.
        it + DumpResources.getStoredDrawCallApiEvents(captureInfo.files.temp.parentFile, ioDispatcher)
      }
    }
  }

  val drawCalls: List<DrawCallModel> = buildList {
    // Roots are walked in order, and each root's nodes in the order of its node sequence; nodes
    // with no flattened command, or one that yields no display draw call, are skipped.
    frameInfo.vulkan.commandTree.roots.forEach { rootNode ->
      CommandTreePathing.nodesSequence(rootNode).mapNotNull { node ->
        val command = frameInfo.vulkan.commandTree.flattenedCommandLookUp[node.apiEvent]
        command?.toDisplayDrawCall()
      }.forEach { drawCall ->
        add(drawCall)
      }
    }
  }

  fun selectDrawCall(drawCall: DrawCallModel?) {
    this._selectedDrawCall.value = drawCall
  }

  fun dumpResources(drawCall: DrawCallModel) {
    // The lookup must match exactly one command; none or several give a warning and no dump.
    val flattenedCommand = frameInfo.vulkan.commandTree.flattenedCommands.singleOrNull {
      it.command.apiEvent == drawCall.apiEvent
    }
    if (flattenedCommand == null) {
      logger.warn("Unable to find flattened command for draw call")
      return
    }
    scope.launch {
      try {
        _dumpResourcesInProgress.update { it + drawCall.apiEvent }
        with(captureInfo) {
          val deviceId = metadata.deviceId
          val device = replayCaptureUtils.getDevice(deviceId, this@launch)
          val traceFile = files.gfxr.toPath()
          val workflow =
            DumpResources(
              flattenedCommand.command.apiEvent,
              DumpResourcesFactory.createConfigFor(flattenedCommand),
            )
          replayCaptureUtils.replayCapture(device, traceFile, workflow)
        }
        // This is reached only if the replay returns normally, so a failed dump is never marked
        // stored.
        _dumpResourcesStored.update { it + drawCall.apiEvent }
      } finally {
        // Cleared in finally so a failed or cancelled replay does not leave the event shown as in
        // progress.
        _dumpResourcesInProgress.update { it - drawCall.apiEvent }
      }
    }
  }
}
