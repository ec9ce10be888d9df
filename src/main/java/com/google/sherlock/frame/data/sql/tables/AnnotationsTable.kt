/*
 * Exposed schema for annotations keyed by annotationId. Each row attaches type, label and data
 * text to one API event.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object AnnotationsTable : Table("annotations") {
    val annotationId = integer("annotationId")
    val apiEvent = reference("apiEvent", ApiEventsTable.apiEventId)
    val type = text("type")
    val label = text("label")
    val data = text("data")

    override val primaryKey = PrimaryKey(annotationId)
}
