// Stand-in for the Android devices behind adblib (com.android.adblib), which are not served here: plain
// devices configured from a JSON file, answering the shell commands and file transfers the program's own
// device code sends, and playing the on-device helper app (from its stand-in APK) whose service writes
// the package and device-info files.
//
// The file is named by the system property `apa.devices` or else the environment variable `APA_DEVICES`;
// without either, no device is connected. Format:
//   {"devices": [{"serial": "emulator-5554", "model": "Pixel_7", "state": "online", "apiLevel": 34,
//     "abi": "arm64-v8a", "buildType": "user", "root": false,
//     "packages": [{"name": "com.example.app", "debuggable": true, "activities": ["com.example.app.MainActivity"]}],
//     "gpu": {"vendor": "ARM", "name": "Mali-G710", "driverVersion": "r38p1", "renderStages": true,
//             "counters": [{"id": 1, "name": "GPU Frequency", "selectByDefault": true}]}}]}
package com.android.adblib

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import perfetto.protos.DataSourceDescriptorOuterClass.DataSourceDescriptor
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor
import perfetto.protos.GpuCounterDescriptorOuterClass.GpuCounterDescriptor.GpuCounterSpec
import perfetto.protos.TracingServiceStateOuterClass.TracingServiceState

@Serializable internal class DevicesConfig(val devices: List<DeviceConfig> = emptyList())

@Serializable
internal class DeviceConfig(
  val serial: String,
  val model: String? = null,
  val state: String = "online",
  val apiLevel: Int = 34,
  val abi: String = "arm64-v8a",
  val buildType: String = "user",
  val name: String? = null,
  val root: Boolean = false,
  val packages: List<PackageConfig> = emptyList(),
  val gpu: GpuConfig = GpuConfig(),
)

@Serializable
internal class PackageConfig(
  val name: String,
  val debuggable: Boolean = false,
  val system: Boolean = false,
  val versionCode: Int = 1,
  val versionName: String = "1.0",
  val activities: List<String> = emptyList(),
)

@Serializable
internal class GpuConfig(
  val vendor: String = "",
  val name: String = "",
  val driverVersion: String = "",
  val renderStages: Boolean = true,
  /** The GPU's clock, fixed on the stand-in device. */
  val frequencyHz: Long = 585_000_000,
  val counters: List<CounterConfig> = emptyList(),
)

@Serializable
internal class CounterConfig(
  val id: Int,
  val name: String,
  val description: String = "",
  val selectByDefault: Boolean = false,
  /** The counter's fixed value on the stand-in GPU (a frequency counter has the GPU's clock instead). */
  val value: Double = 0.0,
)

internal object StandInDevices {
  const val FILE_PROPERTY = "apa.devices"
  const val FILE_ENV = "APA_DEVICES"

  /** The configured devices, read once. */
  val all: List<StandInDevice> by lazy {
    val path = System.getProperty(FILE_PROPERTY) ?: System.getenv(FILE_ENV)
    if (path.isNullOrBlank()) emptyList()
    else Json { ignoreUnknownKeys = true }.decodeFromString<DevicesConfig>(File(path).readText()).devices.map { StandInDevice(it) }
  }
}

internal class ShellResult(val stdout: ByteArray, val stderr: String = "", val exitCode: Int = 0)

/** An installed package; a helper app's services write files on request (action to what they write). */
internal class InstalledPackage(
  val name: String,
  val debuggable: Boolean,
  val system: Boolean,
  val versionCode: Int,
  val versionName: String,
  val activities: List<String>,
  val services: Map<String, String> = emptyMap(),
  /** What the stand-in device plays for the app: `gfxr-replay` for GFXReconstruct's replay app. */
  val plays: String? = null,
  /** The Vulkan layers the APK holds. */
  val layers: List<String> = emptyList(),
) {
  val apkPath = "/data/app/$name-1/base.apk"
}

internal class StandInDevice(internal val config: DeviceConfig) {
  val serial = config.serial

  val deviceInfo =
    MutableStateFlow(
      DeviceInfo(
        config.serial,
        when (config.state.lowercase()) {
          "offline" -> DeviceState.OFFLINE
          "unauthorized" -> DeviceState.UNAUTHORIZED
          else -> DeviceState.ONLINE
        },
        config.model,
      )
    )

  internal val properties = ConcurrentHashMap<String, String>()
  internal val settings = ConcurrentHashMap<String, String>()
  internal val files = ConcurrentHashMap<String, ByteArray>()
  internal val packages = ConcurrentHashMap<String, InstalledPackage>()
  internal val running = ConcurrentHashMap<String, Int>()
  internal var nextPid = 4000

  /** The apps, tools and log the device plays beside its shell (StandInDeviceApps.kt). */
  internal val apps = StandInDeviceApps(this)
  private var awake = false
  private var locked = true

  init {
    properties["ro.build.version.sdk"] = config.apiLevel.toString()
    properties["ro.product.cpu.abi"] = config.abi
    properties["ro.build.type"] = config.buildType
    properties["ro.product.model"] = config.model?.replace('_', ' ') ?: ""
    settings["global/device_name"] = config.name ?: config.model?.replace('_', ' ') ?: config.serial
    for (p in config.packages) {
      val pkg = InstalledPackage(p.name, p.debuggable, p.system, p.versionCode, p.versionName, p.activities)
      packages[p.name] = pkg
      files[pkg.apkPath] = "package=${p.name}\n".toByteArray()
    }
  }

  fun readFile(path: String): ByteArray? = files[normalize(path, "/")]

  fun writeFile(path: String, bytes: ByteArray) {
    files[normalize(path, "/")] = bytes
  }

  /** A recording `perfetto` runs until it ends, without holding up the device's other commands. */
  fun shell(command: String): ShellResult {
    val tokens = tokenize(command)
    if (tokens.firstOrNull() == "perfetto" && "-c" in tokens) return apps.recordPerfetto(tokens)
    return shellLocked(tokens)
  }

  @Synchronized
  private fun shellLocked(tokens: List<String>): ShellResult {
    val redirect = tokens.indexOf(">")
    // Only a > that stands as its own word redirects. Pipes, &&, ; and 2> reach the command as
    // plain words, unlike sh.
    if (redirect < 0) return run(tokens, "/")
    val result = run(tokens.subList(0, redirect), "/")
    writeFile(tokens[redirect + 1], result.stdout)
    return ShellResult(ByteArray(0), result.stderr, result.exitCode)
  }

  private fun ok(text: String = "") = ShellResult(text.toByteArray())

  private fun fail(text: String, exitCode: Int = 1) = ShellResult(ByteArray(0), text, exitCode)

  private fun run(args: List<String>, cwd: String): ShellResult {
    val arg = { i: Int -> args.getOrElse(i) { "" } }
    return when (args.firstOrNull()) {
      "getprop" -> ok(properties[arg(1)] ?: "")
      "setprop" -> ok().also {
        if (arg(2).isEmpty()) properties.remove(arg(1)) else properties[arg(1)] = arg(2)
        apps.propertyChanged(arg(1))
      }
      "settings" -> {
        val key = "${arg(2)}/${arg(3)}"
        when (arg(1)) {
          "get" -> ok(settings[key] ?: "null")
          "put" -> ok().also { settings[key] = arg(4) }
          "delete" -> ok(if (settings.remove(key) != null) "Deleted 1 rows" else "Deleted 0 rows")
          else -> fail("Invalid command: ${arg(1)}")
        }
      }
      "id" -> ok(if (config.root) "0" else "2000")
      "cat" -> files[normalize(arg(1), cwd)]?.let { ShellResult(it) } ?: fail("cat: ${arg(1)}: No such file or directory")
      "rm" -> {
        // Only the last argument is removed, and a missing file still gives success, as rm -f
        // does; plain rm reports it as an error.
        val path = normalize(args.last(), cwd)
        files.keys.removeIf { it == path || ("-rf" in args && it.startsWith("$path/")) }
        ok()
      }
      "sha256sum" ->
        files[normalize(arg(1), cwd)]?.let { ok("${sha256(it)}  ${arg(1)}") } ?: fail("sha256sum: ${arg(1)}: No such file or directory")
      "run-as" -> runAs(args)
      "pm" -> pm(args)
      "appops" -> if (packages.containsKey(arg(2))) ok() else fail("Unknown package: ${arg(2)}")
      "am" -> am(args)
      "pidof" -> running[arg(1)]?.let { ok(it.toString()) } ?: fail("")
      "ls", "cp", "mkdir", "find", "stat", "pkill", "cmd", "logcat" -> apps.run(args, cwd)
      "input" -> ok().also { if (arg(2) == "KEYCODE_WAKEUP") awake = true }
      "wm" -> ok().also { if (arg(1) == "dismiss-keyguard") locked = false }
      "perfetto" -> if (arg(1) == "--query-raw") ShellResult(tracingServiceState().toByteArray()) else fail("perfetto: unsupported arguments")
      else -> fail("/system/bin/sh: ${arg(0)}: inaccessible or not found", 127)
    }
  }

  /** `run-as <package> [--user <user>] <command>`: the command runs in the app's data directory. */
  private fun runAs(args: List<String>): ShellResult {
    val pkg = packages[args[1]] ?: return fail("run-as: unknown package: ${args[1]}")
    if (!pkg.debuggable) return fail("run-as: package not debuggable: ${pkg.name}")
    val user = if (args.getOrNull(2) == "--user") args[3] else "0"
    val command = if (args.getOrNull(2) == "--user") args.drop(4) else args.drop(2)
    return run(command, dataDir(pkg.name, user))
  }

  private fun pm(args: List<String>): ShellResult =
    when (args.getOrNull(1)) {
      "path" -> packages[args[2]]?.let { ok("package:${it.apkPath}") } ?: fail("")
      "install" -> {
        val apk = files[normalize(args.last(), "/")] ?: return ok("Failure [INSTALL_FAILED_INVALID_URI]")
        val pkg = parseApk(String(apk)) ?: return ok("Failure [INSTALL_PARSE_FAILED_NOT_APK]")
        packages[pkg.name] = pkg
        files[pkg.apkPath] = apk
        running.remove(pkg.name)
        ok("Success")
      }
      "uninstall" -> {
        val pkg = packages.remove(args.last()) ?: return ok("Failure [DELETE_FAILED_INTERNAL_ERROR]")
        files.keys.removeIf { it == pkg.apkPath || it.contains("/${pkg.name}/") }
        ok("Success")
      }
      "grant" -> if (packages.containsKey(args.getOrNull(2) ?: "")) ok() else fail("Exception occurred while executing 'grant': Unknown package: ${args.getOrNull(2)}", 255)
      else -> fail("Unknown command: ${args.getOrNull(1)}", 255)
    }

  private fun am(args: List<String>): ShellResult {
    fun option(name: String) = args.indexOf(name).takeIf { it >= 0 }?.let { args.getOrNull(it + 1) }
    return when (args.getOrNull(1)) {
      "get-current-user" -> ok("0")
      "force-stop" -> ok().also { running.remove(args[2]) }
      "start" -> {
        val (name, activity) = (option("-n") ?: "").split('/').let { it[0] to it.getOrElse(1) { "" } }
        val pkg = packages[name]
        if (pkg == null || pkg.activities.none { it == activity || it == "$name$activity" }) {
          return ok("Error: Activity class {$name/$activity} does not exist.")
        }
        running.getOrPut(name) { nextPid++ }
        // Only the value of a string extra named args reaches the app, and only the first --es is
        // looked at. Other extras are dropped, unlike am, which passes them all in the intent.
        apps.started(pkg, option("--es")?.let { if (it == "args") args.getOrNull(args.indexOf("--es") + 2) else null })
        ok("Starting: Intent { cmp=$name/$activity }")
      }
      "start-foreground-service" -> {
        val action = option("-a") ?: ""
        val pkg = packages.values.firstOrNull { action in it.services } ?: return ok("Error: Not found; no service started.")
        val extras = args.indices.filter { args[it] == "--es" }.associate { args[it + 1] to args[it + 2] }
        val output = extras["output_file"] ?: return ok("Error: Not found; no service started.")
        val content =
          when (pkg.services.getValue(action)) {
            "packages" -> packagesJson(pkg.name)
            else -> deviceInfoJson()
          }
        writeFile("${dataDir(pkg.name, "0")}/files/$output", content.toByteArray())
        ok("Starting service: Intent { act=$action }")
      }
      else -> fail("Unknown command: ${args.getOrNull(1)}", 255)
    }
  }

  /** The helper app's packages file: every other installed package with its app details and activities. */
  private fun packagesJson(helper: String): String =
    buildJsonObject {
        put("formatVersion", 1)
        putJsonArray("packages") {
          packages.values.filter { it.name != helper }.sortedBy { it.name }.forEachIndexed { index, pkg ->
            addJsonObject {
              put("name", pkg.name)
              put("versionCode", pkg.versionCode)
              put("versionName", pkg.versionName)
              putJsonObject("app") {
                put("processName", pkg.name)
                put("debuggable", pkg.debuggable)
                put("system", pkg.system)
                put("uid", 10000 + index)
                put("injectLayersEnable", pkg.debuggable)
              }
              putJsonArray("activities") {
                pkg.activities.forEachIndexed { i, activity ->
                  addJsonObject {
                    put("name", activity)
                    put("packageName", pkg.name)
                    put("exported", true)
                    put("enabled", true)
                    put("isDefault", i == 0)
                  }
                }
              }
            }
          }
        }
      }
      .toString()

  /** The helper app's device-info file. */
  private fun deviceInfoJson(): String =
    buildJsonObject {
        putJsonObject("gpuInfo") {
          put("gpuVendor", config.gpu.vendor)
          put("gpuName", config.gpu.name)
          put("gpuDriverVersion", config.gpu.driverVersion)
        }
      }
      .toString()

  /** The data sources registered with the tracing service; the GPU producer's only while it is enabled. */
  private fun tracingServiceState(): TracingServiceState {
    val builder = TracingServiceState.newBuilder()
    fun source(name: String, producer: Int) = builder.addDataSources(DataSourceDescriptor.newBuilder().setName(name).build(), producer)
    source("linux.ftrace", 1)
    source("linux.process_stats", 1)
    source("linux.sys_stats", 1)
    source("android.gpu.memory", 1)
    source("android.surfaceflinger.frametimeline", 2)
    if (properties["debug.graphics.gpu.profiler.perfetto"] == "1") {
      if (config.gpu.counters.isNotEmpty()) {
        val descriptor = GpuCounterDescriptor.newBuilder()
        config.gpu.counters.forEach {
          descriptor.addSpecs(
            GpuCounterSpec.newBuilder().setCounterId(it.id).setName(it.name).setDescription(it.description).setSelectByDefault(it.selectByDefault).build()
          )
        }
        builder.addDataSources(DataSourceDescriptor.newBuilder().setName("gpu.counters").setGpuCounterDescriptor(descriptor.build()).build(), 3)
      }
      if (config.gpu.renderStages) source("gpu.renderstages", 3)
    }
    return builder.build()
  }

  companion object {
    internal fun dataDir(pkg: String, user: String) = "/data/user/$user/$pkg"

    internal fun normalize(path: String, cwd: String): String =
      File(if (path.startsWith("/")) path else "$cwd/$path").normalize().path

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /** A stand-in APK is a text file of `key=value` lines: package, versionCode, versionName, debuggable, activity, service=<action>:<writes>. */
    private fun parseApk(text: String): InstalledPackage? {
      val entries = text.lines().filter { '=' in it && !it.startsWith("#") }.map { it.substringBefore('=').trim() to it.substringAfter('=').trim() }
      val values = { key: String -> entries.filter { it.first == key }.map { it.second } }
      val name = values("package").firstOrNull() ?: return null
      return InstalledPackage(
        name,
        values("debuggable").firstOrNull() == "true",
        false,
        values("versionCode").firstOrNull()?.toIntOrNull() ?: 1,
        values("versionName").firstOrNull() ?: "1.0",
        values("activity"),
        values("service").associate { it.substringBefore(':') to it.substringAfter(':') },
        values("plays").firstOrNull(),
        values("layer"),
      )
    }

    /** Splits a shell command line into words; quotes group words and are removed. */
    private fun tokenize(command: String): List<String> {
      val tokens = mutableListOf<String>()
      val current = StringBuilder()
      var quote: Char? = null
      var inToken = false
      // Unlike sh, backslashes, $ and globs have no special meaning here, and a quote ends only at
      // the same quote character.
      for (c in command) {
        when {
          quote != null -> if (c == quote) quote = null else current.append(c)
          c == '\'' || c == '"' -> {
            quote = c
            inToken = true
          }
          c.isWhitespace() -> {
            if (inToken) tokens += current.toString()
            current.clear()
            inToken = false
          }
          else -> {
            current.append(c)
            inToken = true
          }
        }
      }
      if (inToken) tokens += current.toString()
      return tokens
    }
  }
}
