/*
 * Runs an LODThread against an LODManager. A paused worker must leave a queued job waiting. A
 * running worker must take the job; because the tile is not in the scene, it drops the job and
 * resets the tile's statuses. After the kill flag is set, the thread must end.
 */
package com.fenlatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LODThreadTest {

    /**
     * Polls every 10 ms for up to 5 s, then asserts once more, so a slow thread fails the test
     * instead of hanging it.
     */
    private static void awaitTrue(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void pausedWorkerTakesNoJobUntilRunningAndKilledWorkerEnds() throws InterruptedException {
        LODManager manager = new LODManager(0);
        LODThread worker = new LODThread(manager);
        worker.setRunning(false);
        worker.start();
        Tile tile = new Tile();
        LODJob job = new LODJob(tile, LODJob.MODE_INCREASE);
        manager.addJob(job);
        awaitTrue(() -> worker.stoppedRunning);
        // The extra 200 ms gives a paused worker time to take the job, if it wrongly would.
        Thread.sleep(200);
        assertTrue(manager.containsJob(tile));
        assertEquals(LODJob.STATUS_WAITING, job.getStatus());

        // Running, it takes the job; the tile is not in the scene, so the job is dropped and the
        // tile is left ready for its next change.
        worker.setRunning(true);
        awaitTrue(() -> job.getStatus() == LODJob.STATUS_DEAD);
        assertFalse(manager.containsJob(tile));
        // A dropped job must leave the tile idle with no queue or operation status, so a later
        // change can queue it again.
        assertEquals(Tile.LODTHREAD_IDLE, tile.lodThreadProcessingStatus);
        assertEquals(Tile.QUEUE_STATUS_NONE, tile.currentQueueStatus);
        assertEquals(Tile.OPERATION_STATUS_NONE, tile.currentOperationStatus);

        worker.setRunning(false);
        awaitTrue(() -> worker.stoppedRunning);
        worker.setKilled(true);
        // The join waits up to 5 s; isAlive then shows whether the worker's loop really ended.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }
}
