/*
 * Opt-in marker for classes or properties: using one without opting in is a compile error;
 * extensions lists related names.
 */
package com.google.sherlock.frame.data.sql.tables

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
@RequiresOptIn("Vulkan 1.4 is not supported.", level = RequiresOptIn.Level.ERROR)
annotation class UnsupportedVulkan14(val extensions: Array<String>)
