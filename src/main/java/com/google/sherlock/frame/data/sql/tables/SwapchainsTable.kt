/*
 * Maps the swapchains table, keyed by swapchainId, recording each swapchain's handle, device,
 * image settings and the API events that create and optionally destroy it.
 */
package com.google.sherlock.frame.data.sql.tables

import org.jetbrains.exposed.v1.core.Table

object SwapchainsTable : Table("swapchains") {

	val swapchainId = integer("swapchainId")
	val swapchainHandle = long("swapchainHandle")
	val device = reference("device", DevicesTable.deviceId).nullable()
	/**
	 * Flags, usage, transform and alpha are plain integers with no foreign key, unlike the
	 * enum-valued columns that reference lookup tables.
	 */
	val flags = integer("flags")
	val minImageCount = integer("minImageCount")
	val imageFormat = reference("imageFormat", VkFormatTable.value)
	val imageColorSpace = reference("imageColorSpace", VkColorSpaceKHRTable.value)
	val imageWidth = integer("imageWidth")
	val imageHeight = integer("imageHeight")
	val imageLayers = integer("imageLayers")
	val imageUsage = integer("imageUsage")
	val imageSharing = reference("imageSharing", VkSharingModeTable.value)
	val preTransform = integer("preTransform")
	val compositeAlpha = integer("compositeAlpha")
	val presentMode = reference("presentMode", VkPresentModeKHRTable.value)
	val clipped = reference("clipped", VkBool32Table.value)
	/**
	 * References another row of this same table; null when no older swapchain is recorded.
	 */
	val oldSwapchain = reference("oldSwapchain", swapchainId).nullable()
	val createApiEvent = reference("createApiEvent", ApiEventsTable.apiEventId)
	val destroyApiEvent = reference("destroyApiEvent", ApiEventsTable.apiEventId).nullable()

	override val primaryKey = PrimaryKey(swapchainId)

}
