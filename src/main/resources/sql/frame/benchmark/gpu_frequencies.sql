-- GPU frequency samples (the ftrace gpu_frequency counter, one track a GPU), for
-- GpuFrequenciesUtils.getGpuFrequencies. Columns: 0 track id, 1 timestamp (ns), 2 frequency (Hz).
SELECT
  t.id AS track_id,
  c.ts,
  c.value
FROM counter AS c
JOIN gpu_counter_track AS t ON c.track_id = t.id
WHERE t.name = 'gpufreq'
ORDER BY t.id, c.ts
