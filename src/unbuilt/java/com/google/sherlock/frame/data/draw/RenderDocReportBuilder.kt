package com.google.sherlock.frame.data.draw

/** Builder for the entire report. */
@RenderDocReportDslMarker
class RenderDocReportBuilder {
    private var headerTitle: String? = null
    private var headerContentBuilder: RenderDocContentBuilder? = null
    private val sections = mutableListOf<Pair<String, RenderDocContentBuilder>>()

    /** Sets the main header of the report with no content. */
    fun header(title: String) {
        header(title) {}
    }

    /** Sets the main header of the report and adds its content. */
    fun header(
        title: String,
        block: RenderDocContentBuilder.() -> Unit,
    ) {
        // Calling header again replaces the earlier title and content; only one header is kept.
        this.headerTitle = title
        this.headerContentBuilder = RenderDocContentBuilder().apply(block)
    }

    /** Adds a section to the report with no content. */
    fun section(title: String) {
        section(title) {}
    }

    /** Adds a section to the report. */
    fun section(
        title: String,
        block: RenderDocContentBuilder.() -> Unit,
    ) {
        // Sections render in insertion order, and duplicate titles become separate sections.
        sections.add(title to RenderDocContentBuilder().apply(block))
    }

    /**
     * Builds the final string representation of the report.
     */
    fun build(): String =
        buildString {
            // Render header if it exists
            headerTitle?.let { title ->
                appendLine(HEADER_DIVIDER)
                appendLine(title.trimEnd())
                appendLine(HEADER_DIVIDER)
                // A blank line and the content follow the header only when it has elements to
                // render.
                headerContentBuilder?.takeIf { it.hasElements() }?.let {
                    appendLine()
                    it.render(this, "")
                }
            }

            // Render sections
            sections.forEach { (title, contentBuilder) ->
                if (isNotEmpty()) appendLine()
                // The blank line above is skipped when nothing precedes, so a report without a
                // header starts with the divider.
                appendLine(SECTION_DIVIDER)
                appendLine(title.trimEnd())
                appendLine(SECTION_DIVIDER)
                if (contentBuilder.hasElements()) {
                    contentBuilder.render(this, "")
                }
            }
        }
}
