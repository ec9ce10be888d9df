// Replacement for the gfxr-to-sqlite3 converter, which can't be had here. `gfxr-to-sqlite3 <capture>`
// runs Debian's gfxrecon-convert on the capture and loads its JSON lines into <capture>.sqlite3, with
// the schema that the project's own table objects (com.google.sherlock.frame.data.sql.tables)
// declare, filling the rows that the project's SQL readers query.
package gfxrtosqlite3

import java.io.File
import java.net.JarURLConnection
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.jetbrains.exposed.v1.core.Table
import org.jetbrains.exposed.v1.jdbc.Database
import org.jetbrains.exposed.v1.jdbc.SchemaUtils
import org.jetbrains.exposed.v1.jdbc.transactions.transaction

private const val GFXRECON_CONVERT = "/usr/bin/gfxrecon-convert"
private const val TABLES_PACKAGE = "com.google.sherlock.frame.data.sql.tables"

fun main(args: Array<String>) {
  val capture = File(args.single())
  val database = File("${capture.path}.sqlite3")
  val jsonLines = File.createTempFile("gfxr-to-sqlite3", ".jsonl")
  try {
    val exit = ProcessBuilder(GFXRECON_CONVERT, "--output", jsonLines.path, capture.path)
      .redirectOutput(ProcessBuilder.Redirect.DISCARD)
      .redirectError(ProcessBuilder.Redirect.INHERIT)
      .start()
      .waitFor()
    check(exit == 0) { "$GFXRECON_CONVERT failed on ${capture.path} (exit code $exit)" }
    // gfxrecon-convert also exits with 0 on a file that is not a capture, but writes no header line.
    val header = jsonLines.useLines { lines -> lines.firstOrNull()?.let { Json.parseToJsonElement(it).jsonObject["header"] } }
    checkNotNull(header) { "${capture.path} is not a GFXReconstruct capture" }
    database.delete()
    transaction(Database.connect("jdbc:sqlite:${database.path}", "org.sqlite.JDBC")) {
      val tables = tableObjects()
      SchemaUtils.create(*tables.toTypedArray())
      CaptureLoader(tables).apply {
        fillEnumTables()
        jsonLines.useLines { lines -> lines.forEach { load(Json.parseToJsonElement(it).jsonObject) } }
        finish()
      }
    }
  } catch (e: Throwable) {
    // No half-filled database is left for the caller to read.
    database.delete()
    throw e
  } finally {
    jsonLines.delete()
  }
}

/** The Table objects (Kotlin objects, read through their static INSTANCE field) of the tables package. */
private fun tableObjects(): List<Table> =
  classesOf(TABLES_PACKAGE).mapNotNull { runCatching { it.getField("INSTANCE").get(null) }.getOrNull() as? Table }

/** The top-level classes of [pkg], listed from the class files the class loader sees (directory or jar). */
internal fun classesOf(pkg: String): List<Class<*>> {
  val path = pkg.replace('.', '/')
  val loader = CaptureLoader::class.java.classLoader
  return loader.getResources(path).toList()
    .flatMap { url ->
      if (url.protocol == "jar") {
        (url.openConnection() as JarURLConnection).jarFile.entries().toList().map { it.name }
          .filter { it.substringBeforeLast('/') == path }
      } else {
        File(url.toURI()).list().orEmpty().map { "$path/$it" }
      }
    }
    .filter { it.endsWith(".class") && '$' !in it }
    .distinct()
    .map { Class.forName(it.removeSuffix(".class").replace('/', '.'), false, loader) }
}
