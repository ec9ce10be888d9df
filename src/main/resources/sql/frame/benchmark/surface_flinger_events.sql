-- Start times of SurfaceFlinger's composition events, for SurfaceFlingerUtils.getSurfaceFlingerEvents.
-- Column: 0 timestamp (ns), sorted.
SELECT s.ts
FROM slice AS s
JOIN thread_track AS tt ON s.track_id = tt.id
JOIN thread USING (utid)
JOIN process USING (upid)
WHERE process.name LIKE '%surfaceflinger' AND s.name IN ('onMessageRefresh', 'composite')
ORDER BY s.ts
