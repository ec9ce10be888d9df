/*
 * Names each graphics pipeline stage with a short label and a longer one. Declaration order is
 * pipeline order, so ordinal comparisons follow the pipeline.
 */
package com.google.sherlock.frame.pipelines

/**
 * The stages of a graphics pipeline, in pipeline order. [shortName] labels a stage in the stages
 * bar and [longName] is its tooltip.
 */
enum class StageDescription(val shortName: String, val longName: String) {
  VERTEX_INPUT("Input", "Vertex Input"),
  VERTEX_SHADER("VS", "Vertex Shader"),
  GEOMETRY_SHADER("GS", "Geometry Shader"),
  RASTERIZE("Raster", "Rasterization"),
  FRAGMENT_SHADER("FS", "Fragment Shader"),
  COLOR_BLENDING("Blend", "Color Blending"),
}
