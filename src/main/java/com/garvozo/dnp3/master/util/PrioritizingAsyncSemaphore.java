/*
 * Asynchronous counting semaphore that hands out Permit futures and serves a priority queue ahead
 * of a normal queue. acquire takes a permit when the count is positive, otherwise it parks the
 * future in the matching queue. release passes the permit directly to the oldest priority waiter,
 * then to the oldest normal waiter, and raises the count only when nobody waits. All queue and
 * count changes happen under the instance lock, and futures are completed on the executor.
 */
package com.garvozo.dnp3.master.util;

import java.util.ArrayDeque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrioritizingAsyncSemaphore {

    /**
     * Every acquirer receives this one shared instance, and calling release on it routes back into
     * the private release method.
     */
    private final Permit permit = this::release;

    /**
     * Both queues are FIFO; a waiter in this queue runs only once the priority queue is empty.
     */
    private final ArrayDeque<CompletableFuture<Permit>> waitQueue = new ArrayDeque<>();
    private final ArrayDeque<CompletableFuture<Permit>> priorityWaitQueue = new ArrayDeque<>();

    /**
     * Waiters can exist only while this count is not positive, because release hands permits to
     * waiters without incrementing it.
     */
    private final AtomicInteger availablePermits;
    private final Executor executor;
    private final Logger logger = LoggerFactory.getLogger("dnp3.Master.PrioritizingAsyncSemaphore");

    public PrioritizingAsyncSemaphore(int initialPermits, Executor executor) {
        this.availablePermits = new AtomicInteger(initialPermits);
        this.executor = executor;
    }

    public CompletableFuture<Permit> priorityAcquire() {
        return acquire(true);
    }

    public CompletableFuture<Permit> acquire() {
        return acquire(false);
    }

    private CompletableFuture<Permit> acquire(boolean priority) {
        CompletableFuture<Permit> f = new CompletableFuture<>();

        synchronized (this) {
            boolean permitAvailable = false;

            // The check and the decrement sit under the same lock, so two callers cannot both take
            // the last permit.
            if (availablePermits.get() > 0) {
                availablePermits.decrementAndGet();
                permitAvailable = true;
            } else {
                if (priority) {
                    priorityWaitQueue.addLast(f);
                    logger.debug(
                        "Added permit request to priority queue. Priority queue size: {}",
                        priorityWaitQueue.size());
                } else {
                    waitQueue.addLast(f);
                    logger.debug(
                        "Added permit request to queue. Queue size: {}",
                        waitQueue.size());
                }
            }

            if (permitAvailable) {
                // Completing on the executor keeps the caller's dependent stages from running on
                // this thread while the monitor is held.
                executor.execute(() -> f.complete(permit));
            }
        }

        return f;
    }

    private void release() {
        synchronized (this) {
            CompletableFuture<Permit> next = null;

            // Example: with two normal waiters queued before one priority waiter, the next release
            // still goes to the priority waiter.
            if (!priorityWaitQueue.isEmpty()) {
                next = priorityWaitQueue.poll();
                logger.debug(
                    "Removed permit request from priority queue. Priority queue size: {}",
                    priorityWaitQueue.size());
            } else if (!waitQueue.isEmpty()) {
                next = waitQueue.poll();
                logger.debug(
                    "Removed permit request from queue. Queue size: {}",
                    waitQueue.size());
            } else {
                // The count rises only when no one is waiting; otherwise the permit moves straight
                // to the next waiter.
                availablePermits.incrementAndGet();
            }

            if (next != null) {
                CompletableFuture<Permit> finalNext = next;
                executor.execute(() -> finalNext.complete(permit));
            }
        }
    }

    /**
     * Handle that holders call once their work is done, which frees the slot for the next waiter.
     */
    public interface Permit {

        void release();

    }

}
