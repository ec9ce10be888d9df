-- Every render stage part (GPU slice) of the trace, for RenderStagesUtils.getAllRenderStages; parts of no
-- frame count as frame 0. Columns as in per_frame_render_stages.sql.
SELECT
  COALESCE(s.frame_id, 0) AS frame,
  s.submission_id,
  s.ts,
  s.name,
  s.dur,
  s.track_id,
  s.render_pass,
  s.command_buffer,
  COALESCE(s.render_pass_name, '') AS render_pass_name
FROM gpu_slice AS s
ORDER BY frame, s.ts
