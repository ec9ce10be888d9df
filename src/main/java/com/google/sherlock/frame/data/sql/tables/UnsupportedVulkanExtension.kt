/*
 * Opt-in marker whose names list the extensions involved; unopted uses of tagged classes or
 * properties fail compilation.
 */
package com.google.sherlock.frame.data.sql.tables

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@RequiresOptIn("This Vulkan extension is not supported.", level = RequiresOptIn.Level.ERROR)
annotation class UnsupportedVulkanExtension(val names: Array<String>)
