/*
 * Collects report elements in call order through DSL methods, then writes them to a StringBuilder
 * as indented plain text. render first splits the elements into runs: consecutive properties,
 * consecutive bullets and consecutive lines each form one group, while every block and table is a
 * group of its own. Properties, and bullet properties, share label padding only within their own
 * run. A block renders its own nested builder with the prefix extended by two spaces. At the top
 * level, where the prefix is empty, a blank line separates the groups.
 */
package com.google.sherlock.frame.data.draw

@RenderDocReportDslMarker
abstract class RenderDocReportContentBuilder {
  /**
   * Only appended to and never cleared here, so render shows every element added before it is
   * called, in insertion order.
   */
  private val elements: MutableList<ReportElement> = mutableListOf()

  /**
   * Adds a property with a [value] set as a [label].
   *   > [label]: [value]
   */
  fun property(label: String, value: Any?) {
    // The value is kept as given and only turned into a string at render time, so render shows its
    // toString result from that moment.
    elements.add(ReportElement.Property(label, value))
  }

  /** Adds a titled block of report content */
  fun block(title: String, block: RenderDocContentBuilder.() -> Unit) {
    // The lambda runs right away against a fresh builder, and the block is stored even if the
    // lambda added nothing.
    val builder = RenderDocContentBuilder()
    block(builder)
    elements.add(ReportElement.Block(title, builder))
  }

  /** Adds a single report [text] line. */
  fun line(text: String) {
    elements.add(ReportElement.Line(text))
  }

  /**
   * Adds a table prefixed by [headers].
   *
   * For example:
   * ```
   * firstHeader | secondHeader
   * ------------+-------------
   * row1Value   | row2Value
   * row3Value   | row4Value
   * ```
   */
  fun table(headers: List<String>, block: RenderDocTableBuilder.() -> Unit) {
    val builder = RenderDocTableBuilder(headers)
    block(builder)
    val rows = builder.rows
    // A table with no headers and no rows is dropped, so an empty table {} call adds no element at
    // all.
    if (headers.isNotEmpty() || rows.isNotEmpty()) {
      elements.add(ReportElement.Table(headers, rows))
    }
  }

  /** Adds a table prefixed by [headers]. */
  fun table(headers: Array<String>, block: RenderDocTableBuilder.() -> Unit) =
    table(headers.toList(), block)

  /** Adds a table. */
  fun table(block: RenderDocTableBuilder.() -> Unit) = table(emptyList(), block)

  /** Adds a bullet point with a [text] */
  fun bullet(text: String) {
    elements.add(ReportElement.Bullet(text))
  }

  /** Adds a bullet point with a [value] set as a [label]. */
  fun bulletProperty(label: String, value: Any?) {
    elements.add(ReportElement.BulletProperty(label, value))
  }

  /** Adds a bullet point list of items built by [block]. */
  fun bulletList(block: RenderDocBulletListBuilder.() -> Unit) {
    val builder = RenderDocBulletListBuilder()
    block(builder)
    // Items are added flat to this builder's elements, so they join any adjacent bullet or
    // bulletProperty calls in one bullet group and share its label alignment.
    elements.addAll(builder.items)
  }

  /** Adds a property of structured content */
  fun compositeProperty(name: String, body: CompositeProperty.() -> Unit) {
    val prop = CompositeProperty().apply(body)
    // A composite with no parts becomes a null value, which renders as the bare "name:" with
    // nothing after it.
    property(name, if (prop.parts.isEmpty()) null else formatCompositeParts(prop.parts))
  }

  /** Adds a bullet list item with composite content */
  fun bulletCompositeProperty(name: String, body: CompositeProperty.() -> Unit) {
    val prop = CompositeProperty().apply(body)
    // Same null rule as compositeProperty, but the result is rendered as a bullet property.
    bulletProperty(name, if (prop.parts.isEmpty()) null else formatCompositeParts(prop.parts))
  }

  /**
   * Adds a [title] formatted block that is an [index]-th item in the list.
   *
   * For example:
   * ```
   * [titled #0]
   *   - content of the block #0...
   * ```
   */
  fun indexedBlock(
    title: String,
    index: Int,
    block: RenderDocContentBuilder.() -> Unit,
  ) = indexedBlock(title, index.toLong(), block)

  /**
   * Adds a [title] formatted block that is an [index]-th item in the list.
   *
   * For example:
   * ```
   * [titled #0]
   *   - content of the block #0...
   * ```
   */
  fun indexedBlock(
    title: String,
    index: Long,
    block: RenderDocContentBuilder.() -> Unit,
  ) = this.block("[$title #$index]", block)

  /**
   * Adds a report [text] line that is an [index]-th item in the list.
   *
   * For example:
   * ```
   * [1] List item
   * [2] Another list item
   * ```
   */
  fun indexedItem(index: Int, text: String) = indexedItem(index.toLong(), text)

  /**
   * Adds a [text] report line that is an [index]-th item in the list.
   *
   * For example:
   * ```
   * [1] List item
   * [2] Another list item
   * ```
   */
  fun indexedItem(index: Long, text: String) = line("[$index] $text")

  internal fun hasElements(): Boolean = elements.isNotEmpty()

  /**
   * [prefix] - a prefix used to offset nested content.
   */
  internal fun render(output: StringBuilder, prefix: String) {
    val groups = groupElements(elements)
    groups.forEachIndexed { index, group ->
      if (prefix.isEmpty() && index > 0) {
        // The newline goes before every group except the first, and each group already ends in
        // '\n', so this leaves one blank line between groups; nested content, having a non-empty
        // prefix, stays compact.
        output.append('\n')
      }
      when (group) {
        is ElementGroup.Properties -> renderPropertyGroup(output, group.properties, prefix)
        is ElementGroup.BulletList -> renderBulletList(output, group.items, prefix)
        is ElementGroup.SingleBlock -> renderBlock(output, group.block, prefix)
        is ElementGroup.Lines -> renderLines(output, group.lines, prefix)
        is ElementGroup.SingleTable -> renderTable(output, group.table, prefix)
      }
    }
  }

  /**
   * Starting a new kind of run flushes the other buffers first, so order is kept. For example,
   * property, property, bullet, property gives Properties of two, a BulletList of one and then
   * Properties of one.
   */
  private fun groupElements(elements: List<ReportElement>): List<ElementGroup> {
    val groups = mutableListOf<ElementGroup>()
    var properties = mutableListOf<ReportElement.Property>()
    var bullets = mutableListOf<ReportElement.BulletItem>()
    var lines = mutableListOf<ReportElement.Line>()

    fun flushProperties() {
      if (properties.isNotEmpty()) {
        groups.add(ElementGroup.Properties(properties))
        // A new list is created instead of clearing the old one, because the group just added
        // still holds the old list.
        properties = mutableListOf()
      }
    }

    fun flushBullets() {
      if (bullets.isNotEmpty()) {
        groups.add(ElementGroup.BulletList(bullets))
        bullets = mutableListOf()
      }
    }

    fun flushLines() {
      if (lines.isNotEmpty()) {
        groups.add(ElementGroup.Lines(lines))
        lines = mutableListOf()
      }
    }

    fun flushAll() {
      flushProperties()
      flushBullets()
      flushLines()
    }

    elements.forEach { element ->
      when (element) {
        is ReportElement.Property -> {
          flushBullets()
          flushLines()
          properties.add(element)
        }
        is ReportElement.BulletItem -> {
          flushProperties()
          flushLines()
          bullets.add(element)
        }
        is ReportElement.Line -> {
          flushProperties()
          flushBullets()
          lines.add(element)
        }
        is ReportElement.Block -> {
          // All pending runs are flushed before the block so they render above it.
          flushAll()
          groups.add(ElementGroup.SingleBlock(element))
        }
        is ReportElement.Table -> {
          flushAll()
          groups.add(ElementGroup.SingleTable(element))
        }
      }
    }
    // Flushes whatever run is still open after the last element.
    flushAll()
    return groups
  }

  private fun renderPropertyGroup(
    output: StringBuilder,
    props: List<ReportElement.Property>,
    prefix: String,
  ) {
    // The width includes the colon. With labels "id" and "name" it is 5, so "id:" gets two pad
    // spaces plus the separator space: "id:   v" and "name: v".
    val maxLabelLength = props.maxOfOrNull { it.label.length + 1 } ?: 0
    props.forEach { prop ->
      val key = "${prop.label}:"
      // Trailing whitespace is trimmed, and a null value becomes empty. An empty value is written
      // with no padding, so the line has no trailing spaces.
      val value = prop.value?.toString()?.trimEnd() ?: ""

      if (value.isEmpty()) {
        output.append(prefix).append(key).append('\n')
      } else {
        val padding = " ".repeat(maxLabelLength - key.length)
        output.append(prefix).append(key).append(padding).append(" ").append(value).append('\n')
      }
    }
  }

  private fun renderBulletList(
    output: StringBuilder,
    items: List<ReportElement.BulletItem>,
    prefix: String,
  ) {
    // Calculate max label length for bullet properties for alignment
    val maxLabelLength = items.fold(0) { max, item ->
      when (item) {
        is ReportElement.BulletProperty -> maxOf(max, item.label.length + 1)
        is ReportElement.Bullet -> max
      }
    }

    // Plain bullets do not count toward the width computed above; only bullet properties in this
    // same run align with each other.
    items.forEach { item ->
      when (item) {
        is ReportElement.Bullet -> {
          val text = item.text.trimEnd()
          output.append(prefix)
          if (text.isEmpty()) {
            // A blank bullet is written as a lone "-" so the line has no trailing space.
            output.append("-").append('\n')
          } else {
            output.append("- ").append(text).append('\n')
          }
        }
        is ReportElement.BulletProperty -> {
          val key = "${item.label}:"
          val value = item.value?.toString()?.trimEnd() ?: ""
          val padding = " ".repeat(maxLabelLength - key.length)
          output.append(prefix)
          if (value.isEmpty()) {
            output.append("- ").append(key).append('\n')
          } else {
            output.append("- ").append(key).append(padding).append(" ").append(value).append('\n')
          }
        }
      }
    }
  }

  private fun renderBlock(
    output: StringBuilder,
    block: ReportElement.Block,
    prefix: String,
  ) {
    if (block.title.isNotEmpty()) {
      // A title is kept as is if it ends with ":" or contains ": ". Otherwise a colon is added, so
      // indexedBlock("frame", 3) prints "[frame #3]:" while "Draw: 5" stays unchanged.
      val title =
        if (block.title.endsWith(":") || block.title.contains(": ")) block.title
        else "${block.title}:"
      output.append(prefix).append(title.trimEnd()).append('\n')
    }
    // Recurses with two more spaces. With an empty title the contents are still indented, just
    // without a heading line.
    block.builder.render(output, "$prefix  ")
  }

  private fun renderLines(
    output: StringBuilder,
    lines: List<ReportElement.Line>,
    prefix: String,
  ) {
    lines.forEach { line -> renderLine(output, line, prefix) }
  }

  private fun renderLine(
    output: StringBuilder,
    line: ReportElement.Line,
    prefix: String,
  ) {
    val text = line.text.trimEnd()
    if (text.isEmpty()) {
      // A blank line is written without the prefix so it has no trailing indentation.
      output.append('\n')
    } else {
      output.append(prefix).append(text).append('\n')
    }
  }

  private fun renderTable(
    output: StringBuilder,
    table: ReportElement.Table,
    prefix: String,
  ) {
    val headers = table.headers
    val rows = table.rows
    if (headers.isEmpty() && rows.isEmpty()) {
      return
    }

    // Headers fix the column count when present, and then longer rows are cut off: headers
    // ["a","b"] with row [1,2,3] drops the 3. Without headers, the longest row decides.
    val columnCount = if (headers.isNotEmpty()) headers.size else rows.maxOfOrNull { it.size } ?: 0
    if (columnCount == 0) {
      return
    }

    // Every row is padded to columnCount with empty strings, and null cells also become empty, so
    // the row[index] reads below cannot go out of range.
    val normalizedRows =
      rows.map { row ->
        val values = (0 until columnCount).map { index -> row.getOrNull(index)?.toString() ?: "" }
        values
      }

    val columnWidths =
      (0 until columnCount).map { index ->
        val headerWidth = headers.getOrNull(index)?.length ?: 0
        // Each width is the longest of the header and all cells in that column.
        val rowWidth = normalizedRows.maxOfOrNull { row -> row[index].length } ?: 0
        maxOf(headerWidth, rowWidth)
      }

    if (headers.isNotEmpty()) {
      val headerCells =
        headers.mapIndexed { index, header ->
          if (index == headers.lastIndex) {
            header
          } else {
            header.padEnd(columnWidths[index])
          }
        }
      // The last cell is not padded, and trimEnd removes any trailing spaces that are left. A
      // header line that is entirely blank is written as a bare newline with no prefix.
      val headerLine = headerCells.joinToString(" | ").trimEnd()
      if (headerLine.isEmpty()) {
        output.append('\n')
      } else {
        output.append(prefix).append(headerLine).append('\n')
      }
      // The divider spans every column at its full width: widths [3,5] give "----+------". It
      // appears only when there are headers.
      val dividerLine = columnWidths.joinToString("-+-") { width -> "-".repeat(width) }
      output.append(prefix).append(dividerLine).append('\n')
    }

    normalizedRows.forEach { row ->
      val rowCells =
        (0 until columnCount).map { index ->
          val cell = row[index]
          // The last column is left unpadded for the same reason as the header's last cell.
          if (index == columnCount - 1) {
            cell
          } else {
            cell.padEnd(columnWidths[index])
          }
        }
      val rowLine = rowCells.joinToString(" | ").trimEnd()
      if (rowLine.isEmpty()) {
        // A row whose cells are all empty is written as a bare newline, matching how renderLine
        // treats blank text.
        output.append('\n')
      } else {
        output.append(prefix).append(rowLine).append('\n')
      }
    }
  }
}
