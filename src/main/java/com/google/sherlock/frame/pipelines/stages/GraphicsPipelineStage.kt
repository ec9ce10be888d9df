/*
 * Lets a pipeline keep all its stages in one list, told apart by kind.
 */
package com.google.sherlock.frame.pipelines.stages

import com.google.sherlock.frame.pipelines.StageDescription

/** One stage of a [GraphicsPipeline]. */
interface GraphicsPipelineStage {
  val description: StageDescription
}
