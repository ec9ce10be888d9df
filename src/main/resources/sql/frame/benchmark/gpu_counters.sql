-- GPU counter samples, for FrameGpuCountersAnalyzer. Columns: 0 counter name, 1 timestamp (ns), 2 value.
SELECT
  t.name,
  c.ts,
  c.value
FROM counter AS c
JOIN gpu_counter_track AS t ON c.track_id = t.id
ORDER BY t.name, c.ts
