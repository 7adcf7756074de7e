/*
 * Runs queued HttpRequests one at a time through DownloadClient.executeRequest, blocking on a
 * LinkedBlockingQueue while idle. addTask with reset empties the queue and aborts the running
 * task. cancelTask aborts the running task and removes the first queued task with the given id.
 * Taking a task whose id is Integer.MAX_VALUE ends the loop without running it.
 */
package com.ixlara.book.download;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import com.ixlara.book.utils.DebugLog;

class DownloadQueueThread extends Thread {
    
    private HttpRequest currentTask = null;
    private LinkedBlockingQueue taskQueue = null;
    private boolean running = true;
    final DownloadClient downloader;
    DownloadQueueThread(DownloadClient downloader) {
        this.downloader = downloader;
        taskQueue = new LinkedBlockingQueue();
        
    }
    
    public void cancelCurrentTask() {
        running = false;
        if (currentTask != null) {
            currentTask.abort();
        }
        running = true;
    }        
    
    public void cancelTask(int task) {
        running = false;
        if (currentTask != null && currentTask.getRequestId() == task) {
            currentTask.abort();
        }

        Iterator it = taskQueue.iterator();

        while (it.hasNext()) {
            HttpRequest e = (HttpRequest)it.next();
            if (e.getRequestId() == task) {
                it.remove();
                break;
            }
        }
        running = true;
    }

    public void addTask(HttpRequest task, boolean reset) {
        if (reset) {
            taskQueue.clear();

            if (currentTask != null) {
                currentTask.abort();
            }
        }
        
        try {
            // The queue is unbounded, so put does not block the caller.
            taskQueue.put(task);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }
    }
    
    
    @Override
    public void run() {
        while (true) {
            if (running) {
                try {
                        // If take is interrupted, currentTask stays null, because it was cleared
                        // after the previous task, and the loop simply tries again.
                        currentTask = (HttpRequest)taskQueue.take();
                } catch (InterruptedException e) {
                	e.printStackTrace();
                }

                if (currentTask != null) {
                    if (currentTask.getRequestId() == Integer.MAX_VALUE) {
                    	DebugLog.debug("Requst thread will exit");
                        break;
                    }
                    
                    downloader.executeRequest(currentTask);
                }
                currentTask = null;
            }
        }
    }
}
