/*
 * Hands out one shared work-stealing executor, one single-thread scheduler, one NIO event loop
 * group and one wheel timer. Each lives in its own holder class, so it is built only when its
 * getter is first called. releaseSharedResources shuts all four down, and because it reaches them
 * through the getters it first builds any that were never used. The holder fields are final, so
 * after release the getters keep returning the stopped instances.
 */
package com.garvozo.dnp3;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.util.HashedWheelTimer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public abstract class Dnp3 {

    private Dnp3() {}

    public static ExecutorService sharedExecutor() {
        return ExecutorHolder.EXECUTOR;
    }

    public static ScheduledExecutorService sharedScheduledExecutor() {
        return ScheduledExecutorHolder.SCHEDULED_EXECUTOR;
    }

    public static EventLoopGroup sharedEventLoop() {
        return EventLoopHolder.EVENT_LOOP;
    }

    public static HashedWheelTimer sharedWheelTimer() {
        return WheelTimerHolder.WHEEL_TIMER;
    }

    /**
     * Each getter call below builds its resource if it was not yet used, and then shuts it down at
     * once.
     */
    public static void releaseSharedResources() {
        sharedExecutor().shutdown();
        sharedScheduledExecutor().shutdown();
        sharedEventLoop().shutdownGracefully();
        sharedWheelTimer().stop();
    }

    private static class ExecutorHolder {
        private static final ExecutorService EXECUTOR = Executors.newWorkStealingPool();
    }

    private static class ScheduledExecutorHolder {
        private static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newSingleThreadScheduledExecutor();
    }

    private static class EventLoopHolder {
        private static final EventLoopGroup EVENT_LOOP = new NioEventLoopGroup();
    }

    private static class WheelTimerHolder {
        private static final HashedWheelTimer WHEEL_TIMER = new HashedWheelTimer();

        static {
            // The timer is started when its holder is first loaded, so callers get a running
            // timer.
            WHEEL_TIMER.start();
        }
    }

}
