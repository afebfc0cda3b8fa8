/*
 * Manages a fixed pool of LODThread workers, each built with a reference to this manager, and one
 * shared queue of LODJob entries. Jobs are added at the tail or the head under queueLock, and each
 * add sets its tile's currentQueueStatus from the job's mode. Removing a job resets that status to
 * none. Lifecycle calls such as setRunning, start, interrupt and setKilled go to every worker, and
 * the status queries return true as soon as any one worker matches.
 */
package com.fenlatix;

import android.util.Log;

import com.fenlatix.services.w3ds.Layer;

import java.util.LinkedList;

public class LODManager {
    private static final String TAG = "LODManager";
    private String name;
    private int numThreads = 1;
    private LODThread[] lODThreads;
    /**
     * Every access to the queue in this class holds queueLock, so adds, scans and removals never
     * overlap.
     */
    LinkedList <LODJob> queue;
    Object queueLock = new Object();

    /**
     * The array length comes straight from the argument: zero gives an empty pool, and a negative
     * count throws NegativeArraySizeException. Workers are only created here and do not run until
     * start() is called.
     */
    public LODManager(int numOfThreads) {
        numThreads = numOfThreads;
        queue = new LinkedList<>();
        lODThreads = new LODThread[numThreads];
        for (int i = 0; i < numThreads; i++) {
            lODThreads[i] = new LODThread(this);
        }

    }

    public void setRunning(boolean running){
        for (int i = 0; i < numThreads; i++) {
            if (lODThreads[i] != null) {
                lODThreads[i].setRunning(running);
            }
        }
    }

    public void setName(String name){
        this.name = name;
    }

    public void start() {
        for (int i = 0; i < numThreads; i++) {
            if (lODThreads[i] != null) {
                lODThreads[i].start();
            }
        }
    }

    public void interrupDecreaseDownLoadDataThread(){
        for (int i = 0; i < numThreads; i++) {
            if (lODThreads[i] != null) {
                lODThreads[i].interrupDecreaseDownLoadDataThread();
            }
        }
    }
    public void interrupIncreaseDownLoadDataThreads(){
        for (int i = 0; i < numThreads; i++) {
            if (lODThreads[i] != null) {
                lODThreads[i].interrupIncreaseDownLoadDataThreads();
            }
        }
    }

    public static void clearStaticFields() {
        Log.i(TAG, "clearStaticFields");
    }

    /**
     * Unlike the methods above, this one and the methods below call each slot without a null
     * check.
     */
    public void interrupt() {
        for (int i = 0; i < numThreads; i++) {
            lODThreads[i].interrupt();
        }
    }

    public void setKilled(boolean kill){
        for (int i = 0; i < numThreads; i++) {
           lODThreads[i].setKilled(kill);
        }
    }

    /**
     * With an empty pool the loop never runs, so the result is false.
     */
    public boolean isRunning(){
        for (int i = 0; i < numThreads; i++) {
            if (lODThreads[i].isRunning()){
                return true;
            }
        }
        return false;
    }

    public boolean isKilled(){
        for (int i = 0; i < numThreads; i++) {
            if (lODThreads[i].isKilled()){
                return true;
            }
        }
        return false;
    }

    public boolean stoppedRunning(){
        for (int i = 0; i < numThreads; i++) {
            // Reads the worker's stoppedRunning field directly rather than through a method.
            if (lODThreads[i].stoppedRunning){
                return true;
            }
        }
        return false;
    }

    /**
     * Appends at the tail. Any mode other than the two constants leaves the tile marked as not
     * queued.
     */
    public void addJob(LODJob j) {
        synchronized (queueLock) {
            queue.add(j);
            Tile tile = j.getTile();
            int mode = j.getMode();
            // mode 0 marks the tile for decrease, 1 for increase
            if(mode == LODJob.MODE_DECREASE){
                tile.currentQueueStatus = Tile.QUEUE_STATUS_DECREASE;
            }else if(mode == LODJob.MODE_INCREASE){
                tile.currentQueueStatus = Tile.QUEUE_STATUS_INCREASE;
            }else{
                tile.currentQueueStatus = Tile.QUEUE_STATUS_NONE;
            }

        }
    }

    /** Add the job at the top of the queue. */
    public void addJobTopPriority(LODJob j) {
        synchronized (queueLock) {
            // Index 0 puts the job ahead of every job already waiting. The tile status is then set
            // exactly as in addJob.
            queue.add(0,j);
            Tile tile = j.getTile();
            int mode = j.getMode();
            if(mode == LODJob.MODE_DECREASE){
                tile.currentQueueStatus = Tile.QUEUE_STATUS_DECREASE;
            }else if(mode == LODJob.MODE_INCREASE){
                tile.currentQueueStatus = Tile.QUEUE_STATUS_INCREASE;
            }else{
                tile.currentQueueStatus = Tile.QUEUE_STATUS_NONE;
            }

        }
    }
    public boolean containsJob(Tile tile){
        boolean result = false;
        synchronized (queueLock) {
            try {
                // Tiles are matched by identity (==), so an equal but separate Tile object is not
                // found. If nothing matches, result stays false.
                for (int i = queue.size()-1; i >= 0; i--) {
                    LODJob job = queue.get(i);
                    Tile jobTile = job.getTile();
                    if(jobTile == tile){
                        return true;
                    }
                }
            } catch (ArrayIndexOutOfBoundsException a) {
                a.printStackTrace();
            }
        }
        return result;
    }

    public void removeJobs(Tile tile) {
        synchronized (queueLock) {
            try{
                // The loop walks backward so that remove(i) only shifts entries already visited.
                // For example, with [A,B,A] and tile A: i=2 removes A, i=1 keeps B, and i=0
                // removes A. A forward walk would skip the element that slides into the removed
                // slot.
                for (int i = queue.size()-1; i >= 0; i--) {
                    LODJob job = queue.get(i);
                    if(job.getTile() == tile){
                        queue.remove(i);
                        tile.currentQueueStatus = Tile.QUEUE_STATUS_NONE;
                    }
                }
            }catch (ArrayIndexOutOfBoundsException a){
                a.printStackTrace();
            }

        }
    }

    public void removeJobs(Layer layer) {
        synchronized (queueLock) {
            try{
                for (int i = queue.size()-1; i >= 0; i--) {
                    LODJob job = queue.get(i);
                    Tile tile = job.getTile();
                    if(tile.getLayer() == layer){
                        queue.remove(i);
                        tile.currentQueueStatus = Tile.QUEUE_STATUS_NONE;
                    }
                }
            }catch (ArrayIndexOutOfBoundsException a){
                a.printStackTrace();
            }

        }
        // This runs after queueLock is released, so clearing the active tiles never holds the
        // queue lock.
        CheckActiveTilesThread.removeActiveTiles(layer);
    }

    /** Remove all LODJobs in the queue links list */
    public void  removeAllJobs() {
        System.out.println("LODThread.removeAllJobs");
        synchronized (queueLock) {
            // Unlike removeJobs, clearing the queue leaves each cleared tile's currentQueueStatus
            // unchanged.
            queue.clear();
        }
        CheckActiveTilesThread.removeAllActiveTiles();
    }
}
