// Stand-in for what runs on an Android device beside its shell, which is not rebuilt here: the device log,
// `perfetto` recording a trace, GFXReconstruct's capture layer in a launched app and GFXReconstruct's
// replay app. The GPU work is done on this machine by Debian's Vulkan tools (lavapipe, which needs an X
// display: the system property `apa.display` or else the environment variable DISPLAY):
// - the capture layer captures `vkcube` (Debian's vulkan-tools) under Debian's GFXReconstruct capture layer,
//   whatever app was launched, when the layer's Android trigger property is set;
// - the replay app replays the capture with Debian's `gfxrecon-replay`, which takes the frame screenshot
//   (converted to PNG); flags Debian's replay lacks are left out. A RenderDoc replay leaves a text file in
//   place of the .rdc (RenderDoc is not served), and a dump-resources replay leaves the frame's final image
//   as the colour attachment of each draw call asked for (with a manifest saying so);
// - `perfetto` writes a stand-in trace (perfetto.traceprocessor.StandInTrace) holding the config it ran
//   with, the device's processes, and what the replay app did meanwhile: one GPU slice per render pass of
//   each replayed frame, timed from the measured replay; GPU frequency is the device's fixed clock, other
//   GPU counters the fixed value of the device config.
package com.android.adblib

import com.google.protobuf.TextFormat
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import perfetto.protos.TraceConfigOuterClass.TraceConfig
import perfetto.traceprocessor.StandInTrace

internal class StandInDeviceApps(private val device: StandInDevice) {
  private class LogLine(val pid: Int, val tag: String, val message: String)

  /** A frame the replay app replayed: when (System.nanoTime) and how many render passes it has. */
  private class ReplayedFrame(val startNs: Long, val durationNs: Long, val renderPasses: Int)

  private val log = mutableListOf<LogLine>()
  private val replayedFrames = mutableListOf<ReplayedFrame>()
  private val perfettoStops = mutableMapOf<Int, CountDownLatch>()
  private var renderDocCaptures = 0

  private fun log(pid: Int, tag: String, message: String) = synchronized(log) { log += LogLine(pid, tag, message) }

  private fun ok(text: String = "") = ShellResult(text.toByteArray())

  private fun fail(text: String, exitCode: Int = 1) = ShellResult(ByteArray(0), text, exitCode)

  private fun path(path: String, cwd: String) = StandInDevice.normalize(path, cwd)

  /** `ls -1`, `cp`, `mkdir -p`, `find -type f`, `stat -c %s`, `pkill`, `cmd power`, `logcat -d|-c`. */
  fun run(args: List<String>, cwd: String): ShellResult {
    val files = device.files
    return when (args.first()) {
      "ls" -> {
        val pattern = args.last()
        // Only the last argument is read, and only * is expanded, to any run of characters without
        // a slash. Only files are stored, so a bare directory path matches nothing and fails,
        // where ls would list the directory's contents.
        val regex = Regex(path(pattern, cwd).split('*').joinToString("[^/]*") { Regex.escape(it) })
        val prefix = pattern.substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" }
        val matches = files.keys.filter { regex.matches(it) }.sorted().map { prefix + it.substringAfterLast('/') }
        if (matches.isEmpty()) fail("ls: $pattern: No such file or directory") else ok(matches.joinToString("\n", postfix = "\n"))
      }
      "cp" -> {
        val bytes = files[path(args[1], cwd)] ?: return fail("cp: ${args[1]}: No such file or directory")
        files[path(args[2], cwd)] = bytes
        ok()
      }
      "mkdir" -> ok()
      "find" -> {
        // Only the directory is read, and options such as -type f are ignored. A directory holding
        // no files gives empty output with success, where find reports a missing path as an error.
        val dir = path(args[1], cwd)
        ok(files.keys.filter { it.startsWith("$dir/") }.sorted().joinToString("") { "$it\n" })
      }
      "stat" -> files[path(args.last(), cwd)]?.let { ok("${it.size}\n") } ?: fail("stat: ${args.last()}: No such file or directory")
      "pkill" -> {
        // The last argument must equal a running name exactly, unlike pkill, which matches it as a
        // pattern. Ending perfetto releases its latch, so recordPerfetto stops waiting and writes
        // the trace.
        val pid = device.running.remove(args.last()) ?: return fail("")
        synchronized(perfettoStops) { perfettoStops.remove(pid)?.countDown() }
        ok()
      }
      "cmd" ->
        if (args.getOrNull(1) == "power" && args.getOrNull(2) == "set-fixed-performance-mode-enabled") {
          device.properties["sys.fixed_performance_mode"] = args.getOrElse(3) { "false" }
          ok()
        } else fail("cmd: unsupported arguments")
      "logcat" ->
        when {
          "-c" in args -> ok().also { synchronized(log) { log.clear() } }
          else -> {
            val pid = args.firstOrNull { it.startsWith("--pid=") }?.removePrefix("--pid=")?.toIntOrNull()
            val lines = synchronized(log) { log.filter { pid == null || it.pid == pid } }
            ok(lines.joinToString("") { "I/${it.tag}(${it.pid.toString().padStart(5)}): ${it.message}\n" })
          }
        }
      else -> fail("${args.first()}: unsupported")
    }
  }

  /** `am start` of [pkg] with the string extra `args`: plays the replay app, or notes the capture layer in the app. */
  fun started(pkg: InstalledPackage, args: String?) {
    val pid = device.running.getValue(pkg.name)
    when {
      pkg.plays == "gfxr-replay" -> replay(pkg, pid, args.orEmpty())
      captureLayerLoadedInto(pkg) -> log(pid, "gfxrecon", "Initializing GFXReconstruct capture layer")
    }
  }

  /** The GPU debug layer settings load GFXReconstruct's capture layer into [pkg] (from an installed APK that holds it). */
  private fun captureLayerLoadedInto(pkg: InstalledPackage): Boolean {
    val settings = device.settings
    val layerApp = device.packages[settings["global/gpu_debug_layer_app"] ?: ""]
    return settings["global/enable_gpu_debug_layers"] == "1" &&
      settings["global/gpu_debug_app"] == pkg.name &&
      CAPTURE_LAYER in settings["global/gpu_debug_layers"].orEmpty().split(':') &&
      layerApp != null &&
      CAPTURE_LAYER in layerApp.layers
  }

  fun propertyChanged(name: String) {
    if (name != CAPTURE_TRIGGER || device.properties[name] != "true") return
    val app = device.running.keys.mapNotNull { device.packages[it] }.firstOrNull { captureLayerLoadedInto(it) } ?: return
    capture(app, device.running.getValue(app.name))
  }

  /** The capture layer captures the trigger's frames of the app (played by vkcube) into the layer's capture file. */
  private fun capture(app: InstalledPackage, pid: Int) {
    val frames = device.properties["debug.gfxrecon.capture_trigger_frames"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
    val target = device.properties["debug.gfxrecon.capture_file"] ?: "/sdcard/gfxrecon_capture.gfxr"
    log(pid, "gfxrecon", "Capture triggered for $frames frame(s)")
    thread(name = "stand-in-capture-${app.name}", isDaemon = true) {
      val dir = Files.createTempDirectory("stand-in-capture").toFile()
      try {
        val process =
          ProcessBuilder("vkcube", "--c", (frames + 1).toString())
            .directory(dir)
            .redirectErrorStream(true)
            .redirectOutput(dir.resolve("vkcube.log"))
            .apply {
              environment()["VK_INSTANCE_LAYERS"] = CAPTURE_LAYER
              environment()["GFXRECON_CAPTURE_FILE"] = dir.resolve("capture.gfxr").path
              environment()["GFXRECON_CAPTURE_FILE_TIMESTAMP"] = "false"
              environment()["GFXRECON_CAPTURE_FRAMES"] = if (frames == 1) "1" else "1-$frames"
              display()?.let { environment()["DISPLAY"] = it }
            }
            .start()
        process.waitFor(60, TimeUnit.SECONDS)
        val capture = dir.listFiles()?.firstOrNull { it.extension == "gfxr" }
        if (capture == null) {
          log(pid, "gfxrecon", "ERROR - Capture failed: ${dir.resolve("vkcube.log").takeIf { it.isFile }?.readText()?.trim()}")
        } else {
          device.writeFile(target, capture.readBytes())
          log(pid, "gfxrecon", "Finished recording graphics API capture $target")
        }
      } finally {
        device.properties.remove(CAPTURE_TRIGGER)
        dir.deleteRecursively()
      }
    }
  }

  /** The replay app replays the capture named last in [args] with the flags Debian's gfxrecon-replay has. */
  private fun replay(pkg: InstalledPackage, pid: Int, args: String) {
    val flags = args.split(Regex("\\s+")).filter { it.isNotEmpty() }
    fun flag(name: String) = flags.indexOf(name).takeIf { it >= 0 }?.let { flags.getOrNull(it + 1) }
    val captureBytes = flags.lastOrNull()?.let { device.readFile(it) }
    log(pid, "gfxrecon", "Replay arguments: $args")
    thread(name = "stand-in-replay", isDaemon = true) {
      val started = System.nanoTime()
      var replayNs = 0L
      val dir = Files.createTempDirectory("stand-in-replay").toFile()
      try {
        if (captureBytes == null) {
          log(pid, "gfxrecon", "FATAL - Failed to open capture ${flags.lastOrNull()}")
          return@thread
        }
        val capture = dir.resolve("capture.gfxr").apply { writeBytes(captureBytes) }
        val screenshotDir = flag("--screenshot-dir")
        val dumpDir = flag("--dump-resources-dir")
        val renderDoc = flag("--replay-event-plugin-path") == "libgfxrecon_renderdoc_replay_plugin.so"
        val command = mutableListOf("gfxrecon-replay")
        if (screenshotDir != null || dumpDir != null) command += listOf("--screenshots", "1", "--screenshot-dir", dir.path, "--screenshot-prefix", "frame")
        command += capture.path
        val output = runTool(command, dir)
        log(pid, "gfxrecon", output.trim().lines().lastOrNull().orEmpty())
        val image = dir.listFiles()?.firstOrNull { it.name.startsWith("frame_frame_") }?.let { toPng(it) }
        replayNs = recordReplayedFrames(output, capture, started, flag("--loop-count")?.toIntOrNull() ?: 1)

        if (screenshotDir != null && image != null) {
          device.writeFile("$screenshotDir/${flag("--screenshot-prefix") ?: "screenshot"}_frame_1.png", image)
        }
        if (dumpDir != null && image != null) writeDumpedResources(dumpDir, flag("--dump-resources"), image)
        if (renderDoc) {
          val number = synchronized(this) { ++renderDocCaptures }
          device.writeFile(
            "${StandInDevice.dataDir(pkg.name, "0")}/files/gfxrecon_renderdoc_capture_$number.rdc",
            ("Stand-in RenderDoc capture, not a RenderDoc file (RenderDoc is not served here): frame 1 of " +
                "${flags.last()}, replayed by gfxrecon-replay on the stand-in device.\n").toByteArray(),
          )
        }
      } catch (e: Exception) {
        log(pid, "gfxrecon", "FATAL - ${e.message}")
      } finally {
        dir.deleteRecursively()
        // The app stays up as long as its replays took (half a second at least, as a launched app does).
        val remainingMs = (maxOf(replayNs, 500_000_000L) - (System.nanoTime() - started)) / 1_000_000
        if (remainingMs > 0) Thread.sleep(remainingMs)
        log(pid, "threaded_app", "====== Exiting android_main")
        device.running.remove(pkg.name, pid)
      }
    }
  }

  /** Runs a Debian tool in [dir] and returns its output; a failing tool throws with its output. */
  private fun runTool(command: List<String>, dir: File): String {
    val process =
      ProcessBuilder(command).directory(dir).redirectErrorStream(true).apply { display()?.let { environment()["DISPLAY"] = it } }.start()
    val output = process.inputStream.bufferedReader().readText()
    if (!process.waitFor(120, TimeUnit.SECONDS) || process.exitValue() != 0) {
      throw IllegalStateException("${command.first()} failed: ${output.trim().lines().lastOrNull().orEmpty()}")
    }
    return output
  }

  private fun toPng(bmp: File): ByteArray {
    val image = ImageIO.read(bmp) ?: throw IllegalStateException("Unreadable screenshot ${bmp.name}")
    return java.io.ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
  }

  /**
   * Notes [repeats] replays of the capture's last frame from [started] on, each as long as a frame took
   * in the measured replay ("Replay FPS: <fps> fps, <seconds> seconds, <n> frames" of gfxrecon-replay),
   * split evenly over its render passes (counted in the capture by gfxrecon-convert); returns how long
   * the replays take.
   */
  private fun recordReplayedFrames(output: String, capture: File, started: Long, repeats: Int): Long {
    val match = Regex("""Replay FPS: [\d.]+ fps, ([\d.]+) seconds, (\d+) frame""").find(output) ?: return 0
    val frameNs = (match.groupValues[1].toDouble() * 1e9 / match.groupValues[2].toInt().coerceAtLeast(1)).toLong().coerceAtLeast(1)
    val json = runCatching { runTool(listOf("gfxrecon-convert", "--output", capture.resolveSibling("capture.jsonl").path, capture.path), capture.parentFile) }
      .map { capture.resolveSibling("capture.jsonl").takeIf { it.isFile }?.readText().orEmpty() }
      .getOrDefault("")
    val presents = Regex("\"vkQueuePresentKHR\"").findAll(json).count().coerceAtLeast(1)
    val renderPasses = (Regex("\"vkCmdBeginRenderPass2?(KHR)?\"").findAll(json).count() / presents).coerceAtLeast(1)
    synchronized(replayedFrames) { repeat(repeats.coerceAtLeast(1)) { replayedFrames += ReplayedFrame(started + it * frameNs, frameNs, renderPasses) } }
    return repeats.coerceAtLeast(1) * frameNs
  }

  /** The manifest and colour attachment of each draw call of the dump-resources config at [configPath]. */
  private fun writeDumpedResources(dumpDir: String, configPath: String?, image: ByteArray) {
    val config = configPath?.let { device.readFile(it) }?.let { Json.parseToJsonElement(String(it)) as? JsonObject }
    val draws = config?.get("Draw")?.jsonArray.orEmpty().flatMap { it.jsonArray.map { id -> id.jsonPrimitive.int } }
    val manifest = buildJsonArray {
      addJsonObject {
        put(
          "standIn",
          "Dumped by the stand-in device: the colour attachment of each draw call is the frame's final image " +
            "(from gfxrecon-replay's screenshot), not the attachment right after that draw call.",
        )
      }
      addJsonObject {
        putJsonArray("drawCallCommands") {
          for (draw in draws) {
            addJsonObject {
              put("drawIndex", draw)
              putJsonArray("colorAttachments") {
                addJsonObject { putJsonArray("subresources") { addJsonObject { put("aspect", "COLOR"); put("file", "draw_${draw}_color0.png") } } }
              }
            }
          }
        }
      }
    }
    draws.forEach { device.writeFile("$dumpDir/draw_${it}_color0.png", image) }
    device.writeFile("$dumpDir/dump_resources.json", manifest.toString().toByteArray())
  }

  /**
   * `perfetto --txt -c <config> -o <trace>`: records until the config's `duration_ms` passed or the
   * process is ended (`pkill perfetto`), then writes the trace.
   */
  fun recordPerfetto(tokens: List<String>): ShellResult {
    fun option(name: String) = tokens.indexOf(name).takeIf { it >= 0 }?.let { tokens.getOrNull(it + 1) }
    val configPath = option("-c") ?: return fail("perfetto: no config")
    val outputPath = option("-o") ?: return fail("perfetto: no output file")
    val configText = device.readFile(configPath)?.let { String(it) } ?: return fail("perfetto: Could not open $configPath")
    val config =
      try {
        // The config is always read as text proto, whether or not --txt is given, unlike perfetto,
        // which reads a binary TraceConfig without it.
        TextFormat.parse(configText, TraceConfig::class.java)
      } catch (e: TextFormat.ParseException) {
        return fail("perfetto: Could not parse TraceConfig: ${e.message}")
      }
    val stop = CountDownLatch(1)
    val pid =
      synchronized(device) {
        val pid = device.nextPid++
        device.running["perfetto"] = pid
        synchronized(perfettoStops) { perfettoStops[pid] = stop }
        pid
      }
    val startNs = System.nanoTime()
    if (config.durationMs > 0) stop.await(config.durationMs.toLong(), TimeUnit.MILLISECONDS) else stop.await()
    val endNs = System.nanoTime()
    synchronized(device) {
      device.running.remove("perfetto", pid)
      synchronized(perfettoStops) { perfettoStops.remove(pid) }
    }
    device.writeFile(outputPath, trace(config, configText, startNs, endNs))
    return ok()
  }

  /** The stand-in trace of one recording with [config] from [startNs] to [endNs]. */
  private fun trace(config: TraceConfig, configText: String, startNs: Long, endNs: Long): ByteArray {
    val file = Files.createTempFile("stand-in-trace", ".perfetto-trace").toFile()
    try {
      val sources = config.dataSourcesList.map { it.config }
      val processes = synchronized(device) { device.running.entries.map { it.key to it.value } } + ("/system/bin/surfaceflinger" to 600)
      StandInTrace.create(file).use { trace ->
        processes.forEachIndexed { index, (name, pid) ->
          val id = index + 1L
          trace.process(id, pid.toLong(), name)
          trace.thread(id, pid.toLong(), name.substringAfterLast('/').takeLast(15), id)
          trace.threadTrack(id, name.substringAfterLast('/'), id)
        }
        val frames = synchronized(replayedFrames) { replayedFrames.filter { it.startNs in startNs..endNs } }
        if (sources.any { it.name == "gpu.renderstages" }) {
          trace.gpuTrack(0, "GPU Queue 0")
          frames.forEachIndexed { frameIndex, frame ->
            val passNs = frame.durationNs / frame.renderPasses
            repeat(frame.renderPasses) { pass ->
              trace.gpuSlice(frame.startNs + pass * passNs, passNs, 0, "renderpass", frameIndex.toLong(), frameIndex.toLong(), pass.toLong(), "RenderPass $pass")
            }
          }
        }
        val gpu = device.config.gpu
        // Counters are sampled at the start of the recording and once in the middle of each replayed frame; their values are fixed.
        val sampleTimes = listOf(startNs) + frames.map { it.startNs + it.durationNs / 2 }
        if (sources.any { it.name == "linux.ftrace" && "power/gpu_frequency" in it.ftraceConfig.ftraceEventsList }) {
          trace.gpuCounterTrack(1000, "gpufreq")
          sampleTimes.forEach { trace.counter(it, 1000, gpu.frequencyHz.toDouble()) }
        }
        sources.firstOrNull { it.name == "gpu.counters" }?.let { source ->
          gpu.counters.forEach { trace.gpuCounterSpec(it.id.toLong(), it.name, it.description) }
          source.gpuCounterConfig.counterIdsList.forEach { id ->
            val counter = gpu.counters.firstOrNull { it.id == id }
            val name = counter?.name ?: "Counter $id"
            // The GPU frequency is the device's fixed clock; any other counter has the value its config gives.
            val value = if (name.contains("frequency", ignoreCase = true)) gpu.frequencyHz.toDouble() else counter?.value ?: 0.0
            trace.gpuCounterTrack(2000L + id, name)
            sampleTimes.forEach { trace.counter(it, 2000L + id, value) }
          }
        }
      }
      StandInTrace.execute(
        file,
        "CREATE TABLE metadata(name TEXT, str_value TEXT, int_value INTEGER)",
        "INSERT INTO metadata(name, str_value) VALUES ('trace_config_pbtxt', '${configText.replace("'", "''")}')",
        "INSERT INTO metadata(name, str_value) VALUES ('stand_in', 'Recorded by the stand-in device, not by Perfetto')",
        "INSERT INTO metadata(name, int_value) VALUES ('trace_bounds_start_ns', $startNs)",
        "INSERT INTO metadata(name, int_value) VALUES ('trace_bounds_end_ns', $endNs)",
      )
      return file.readBytes()
    } finally {
      file.delete()
    }
  }

  private companion object {
    const val CAPTURE_LAYER = "VK_LAYER_LUNARG_gfxreconstruct"
    const val CAPTURE_TRIGGER = "debug.gfxrecon.capture_android_trigger"

    fun display(): String? = System.getProperty("apa.display") ?: System.getenv("DISPLAY")
  }
}
