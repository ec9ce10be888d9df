// Stand-in for protobuf-java (com.google.protobuf), the maker's package: the text format of the stand-in
// messages (GeneratedMessage), printed and parsed as protobuf does: `name: value` for scalars and enums,
// `name { ... }` for messages, one entry per element of a repeated field, `#` comments.
package com.google.protobuf

import java.io.IOException

object TextFormat {
  class ParseException(message: String) : IOException(message)

  class Printer internal constructor() {
    fun printToString(message: GeneratedMessage): String = StringBuilder().also { print(message, it, "") }.toString()

    private fun print(message: GeneratedMessage, out: StringBuilder, indent: String) {
      for (spec in message.specs) {
        val value = message.values[spec.name] ?: continue
        val elements = if (value is List<*>) value.filterNotNull() else listOf(value)
        for (element in elements) {
          if (element is GeneratedMessage) {
            out.append(indent).append(spec.name).append(" {\n")
            print(element, out, "$indent  ")
            out.append(indent).append("}\n")
          } else {
            out.append(indent).append(spec.name).append(": ").append(scalar(element)).append('\n')
          }
        }
      }
    }

    /**
     * Only backslash, double quote and newline are escaped here. Protobuf also escapes tabs,
     * carriage returns, single quotes and, by default, non-ASCII bytes as octal.
     */
    private fun scalar(value: Any): String =
      when (value) {
        is String -> "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
        is Enum<*> -> value.name
        else -> value.toString()
      }
  }

  @JvmStatic fun printer() = Printer()

  /** Parses [text] into a message of [type] (a class with a static `newBuilder()`). */
  @JvmStatic
  fun <T : GeneratedMessage> parse(text: String, type: Class<T>): T {
    val builder = type.getMethod("newBuilder").invoke(null) as GeneratedMessage.Builder<*>
    val tokens = Tokens(text)
    merge(tokens, builder, null)
    return type.cast(builder.build())
  }

  private fun merge(tokens: Tokens, builder: GeneratedMessage.Builder<*>, end: String?) {
    while (true) {
      val name = tokens.next() ?: if (end == null) return else throw ParseException("Expected \"$end\" at the end of the text")
      if (name == end) return
      val spec = builder.spec(name) ?: throw ParseException("Message type has no field named \"$name\" (line ${tokens.line})")
      if (spec.kind == FieldSpec.Kind.MESSAGE) {
        var open = tokens.next()
        if (open == ":") open = tokens.next()
        val close = when (open) {
          "{" -> "}"
          "<" -> ">"
          else -> throw ParseException("Expected \"{\" after \"$name\" (line ${tokens.line})")
        }
        val child = spec.newBuilder!!()
        merge(tokens, child, close)
        builder.setField(name, child.build())
      } else {
        if (tokens.next() != ":") throw ParseException("Expected \":\" after \"$name\" (line ${tokens.line})")
        // The list form of a repeated field, `name: [a, b]`, fails here, while protobuf accepts
        // it.
        val token = tokens.next() ?: throw ParseException("Expected a value for \"$name\"")
        builder.setField(name, value(spec, token, tokens.line))
      }
      tokens.skipSeparator()
    }
  }

  private fun value(spec: FieldSpec, token: String, line: Int): Any {
    fun fail(): Nothing = throw ParseException("Invalid value $token for \"${spec.name}\" (line $line)")
    return when (spec.kind) {
      // Hex and octal integer literals fail here, while protobuf accepts them.
      FieldSpec.Kind.INT32 -> token.toIntOrNull() ?: fail()
      FieldSpec.Kind.INT64 -> token.toLongOrNull() ?: fail()
      FieldSpec.Kind.BOOL -> when (token) { "true", "True", "t", "1" -> true; "false", "False", "f", "0" -> false; else -> fail() }
      FieldSpec.Kind.STRING -> if (token.startsWith("\"")) token.substring(1) else fail()
      // An enum given by its number fails here, while protobuf also accepts it.
      FieldSpec.Kind.ENUM -> spec.enumClass!!.enumConstants.firstOrNull { it.name == token } ?: fail()
      FieldSpec.Kind.MESSAGE -> fail()
    }
  }

  /** The words, numbers, quoted strings (returned with their opening quote only, unescaped) and punctuation of the text. */
  private class Tokens(private val text: String) {
    private var pos = 0
    var line = 1
      private set

    fun skipSeparator() {
      skipSpace()
      if (pos < text.length && (text[pos] == ',' || text[pos] == ';')) pos++
    }

    private fun skipSpace() {
      while (pos < text.length) {
        val c = text[pos]
        when {
          c == '\n' -> { line++; pos++ }
          c.isWhitespace() -> pos++
          c == '#' -> while (pos < text.length && text[pos] != '\n') pos++
          else -> return
        }
      }
    }

    fun next(): String? {
      skipSpace()
      if (pos >= text.length) return null
      val c = text[pos]
      return when {
        c in "{}<>:[]" -> { pos++; c.toString() }
        c == '"' || c == '\'' -> quoted(c)
        else -> {
          val start = pos
          while (pos < text.length && (text[pos].isLetterOrDigit() || text[pos] in "_.-+")) pos++
          if (pos == start) throw ParseException("Unexpected character '$c' (line $line)")
          text.substring(start, pos)
        }
      }
    }

    private fun quoted(quote: Char): String {
      val out = StringBuilder("\"")
      pos++
      while (true) {
        if (pos >= text.length || text[pos] == '\n') throw ParseException("Unterminated string (line $line)")
        val c = text[pos++]
        when {
          c == quote -> return out.toString()
          c == '\\' && pos < text.length -> {
            val e = text[pos++]
            // Only \n, \t and \r are decoded, and any other escaped character stands for itself.
            // Protobuf also decodes octal, hex and other C escapes and rejects unknown ones.
            out.append(when (e) { 'n' -> '\n'; 't' -> '\t'; 'r' -> '\r'; else -> e })
          }
          else -> out.append(c)
        }
      }
    }
  }
}
