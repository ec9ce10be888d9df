package com.google.sherlock.frame.data.draw

/** Builder for bullet lists. */
@RenderDocReportDslMarker
class RenderDocBulletListBuilder {
    @PublishedApi
    internal val items = mutableListOf<ReportElement.BulletItem>()

    /** Adds a simple bulleted message. */
    fun item(text: String) {
        items.add(ReportElement.Bullet(text))
    }

    /** Adds a bulleted key-value property. */
    fun property(
        label: String,
        value: Any?,
    ) {
        items.add(ReportElement.BulletProperty(label, value))
    }

    /** Adds a composite property to the bullet list. */
    fun compositeProperty(
        name: String,
        body: CompositeProperty.() -> Unit,
    ) {
        // The body runs against a fresh builder, so parts never carry over between composite
        // properties.
        val builder = CompositeProperty()
        builder.body()
        // An empty composite still adds a bullet, with a null value rather than an empty formatted
        // string.
        if (builder.parts.isEmpty()) {
            property(name, null) // No parts: property without a value
        } else {
            property(name, formatCompositeParts(builder.parts))
        }
    }
}
