package com.google.sherlock.frame.data.draw

/** Builder for the content of a section or header. */
@RenderDocReportDslMarker
class RenderDocContentBuilder : RenderDocReportContentBuilder()
