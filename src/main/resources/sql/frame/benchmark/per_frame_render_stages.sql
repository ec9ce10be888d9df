-- The render stage parts (GPU slices) of each frame, for RenderStagesUtils.getPerFrameRenderStages.
-- Columns: 0 frame number, 1 submission id, 2 start (ns), 3 part name, 4 duration (ns), 5 track id,
-- 6 render pass id, 7 command buffer, 8 render pass name.
SELECT
  s.frame_id AS frame,
  s.submission_id,
  s.ts,
  s.name,
  s.dur,
  s.track_id,
  s.render_pass,
  s.command_buffer,
  COALESCE(s.render_pass_name, '') AS render_pass_name
FROM gpu_slice AS s
WHERE s.frame_id IS NOT NULL
ORDER BY s.frame_id, s.ts
