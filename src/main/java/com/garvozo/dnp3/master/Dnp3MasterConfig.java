/*
 * Holds the settings for one DNP3 master connection in final fields: host name and port, local
 * address, destination and source addresses, maximum fragment size, timeout, retry count, the
 * link-layer confirmation flag, and the executors, event loop and wheel timer it runs on. The
 * nested Builder keeps mutable copies of these values with defaults and copies them into a new
 * config on build(). Any thread resource left null on the builder is replaced by the matching
 * shared instance from Dnp3.
 */
package com.garvozo.dnp3.master;

import com.garvozo.dnp3.Dnp3;
import com.garvozo.dnp3.application.ApplicationLayerHandler;

import io.netty.channel.EventLoopGroup;
import io.netty.util.HashedWheelTimer;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class Dnp3MasterConfig {

    /**
     * Comes from the builder's constructor or setHostname; nothing here checks it for null.
     */
    private final String hostname;
    private final int port;
    /**
     * Has no default, so it stays null unless the builder sets it.
     */
    private final String localAddress;
    /**
     * Both link addresses default to 0 in the builder, and nothing here checks their range.
     */
    private final int destinationAddress;
    private final int sourceAddress;
    private final int maxFragmentSize;
    private final int retries;
    private final boolean linkLayerConfirmationEnabled;

    /**
     * Defaults to five seconds in the builder, which also accepts null here.
     */
    private final Duration timeout;

    /**
     * Never null when built through Builder, which falls back to the shared instances; the public
     * constructor stores whatever it is given, null included.
     */
    private final ExecutorService executor;
    private final ScheduledExecutorService scheduledExecutor;
    private final EventLoopGroup eventLoop;
    private final HashedWheelTimer wheelTimer;

    /**
     * Stores each argument as given, with no checks or defaults; the parameter order (timeout
     * before retries) differs from the field order, so positional callers must follow this list.
     */
    public Dnp3MasterConfig(
        String hostname,
        int port,
        String localAddress,
        int destinationAddress,
        int sourceAddress,
        int maxFragmentSize,
        Duration timeout,
        int retries,
        boolean linkLayerConfirmationEnabled,
        ExecutorService executor,
        ScheduledExecutorService scheduledExecutor,
        EventLoopGroup eventLoop,
        HashedWheelTimer wheelTimer
    ) {

        this.hostname = hostname;
        this.port = port;
        this.localAddress = localAddress;
        this.maxFragmentSize = maxFragmentSize;
        this.timeout = timeout;
        this.linkLayerConfirmationEnabled = linkLayerConfirmationEnabled;
        this.retries = retries;
        this.destinationAddress = destinationAddress;
        this.sourceAddress = sourceAddress;
        this.executor = executor;
        this.scheduledExecutor = scheduledExecutor;
        this.eventLoop = eventLoop;
        this.wheelTimer = wheelTimer;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public String getLocalAddress() {
        return localAddress;
    }

    public Duration getTimeout() {
        return timeout;
    }

    public int getRetries() {
        return retries;
    }

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public int getSourceAddress() {
        return sourceAddress;
    }

    public int getMaxFragmentSize() {
        return maxFragmentSize;
    }

    public boolean isLinkLayerConfirmationEnabled() {
        return linkLayerConfirmationEnabled;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public EventLoopGroup getEventLoop() {
        return eventLoop;
    }

    public HashedWheelTimer getWheelTimer() {
        return wheelTimer;
    }

    /**
     * Each setter overwrites one field and returns this so calls can be chained; build() can be
     * called repeatedly and each call makes a new config from the current values.
     */
    @SuppressWarnings("UnusedReturnValue")
    public static class Builder {

        private String hostname;
        /**
         * Defaults to 20000, the standard DNP3 TCP port.
         */
        private int port = 20_000;
        private String localAddress;
        private int destinationAddress = 0;
        private int sourceAddress = 0;
        private int maxFragmentSize = ApplicationLayerHandler.DEFAULT_MAX_FRAGMENT_SIZE;
        private Duration timeout = Duration.ofSeconds(5);
        /**
         * Java defaults apply here: zero retries and link-layer confirmation off unless set.
         */
        private int retries;
        private boolean linkLayerConfirmationEnabled;

        /**
         * These four stay null unless set; build() substitutes the shared ones only for those left
         * null.
         */
        private ExecutorService executor;
        private ScheduledExecutorService scheduledExecutor;
        private EventLoopGroup eventLoop;
        private HashedWheelTimer wheelTimer;

        public Builder(String hostname) {
            this.hostname = hostname;
        }

        public Builder setHostname(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setLocalAddress(String localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        public Builder setDestinationAddress(int destinationAddress) {
            this.destinationAddress = destinationAddress;
            return this;
        }

        public Builder setSourceAddress(int sourceAddress) {
            this.sourceAddress = sourceAddress;
            return this;
        }

        public Builder setMaxFragmentSize(int maxFragmentSize) {
            this.maxFragmentSize = maxFragmentSize;
            return this;
        }

        public Builder setTimeout(Duration timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setRetries(int retries) {
            this.retries = retries;
            return this;
        }

        public Builder setLinkLayerConfirmationEnabled(boolean linkLayerConfirmationEnabled) {
            this.linkLayerConfirmationEnabled = linkLayerConfirmationEnabled;
            return this;
        }

        public Builder setExecutor(ExecutorService executor) {
            this.executor = executor;
            return this;
        }

        public Builder setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
            this.scheduledExecutor = scheduledExecutor;
            return this;
        }

        public Builder setEventLoop(EventLoopGroup eventLoop) {
            this.eventLoop = eventLoop;
            return this;
        }

        public Builder setWheelTimer(HashedWheelTimer wheelTimer) {
            this.wheelTimer = wheelTimer;
            return this;
        }

        /**
         * Each shared accessor on Dnp3 is called only when its field is null, so a builder that
         * supplies all four thread resources never touches the shared ones.
         */
        public Dnp3MasterConfig build() {
            return new Dnp3MasterConfig(
                hostname, port, localAddress, destinationAddress, sourceAddress, maxFragmentSize,
                timeout, retries, linkLayerConfirmationEnabled,
                executor != null ? executor : Dnp3.sharedExecutor(),
                scheduledExecutor != null ? scheduledExecutor : Dnp3.sharedScheduledExecutor(),
                eventLoop != null ? eventLoop : Dnp3.sharedEventLoop(),
                wheelTimer != null ? wheelTimer : Dnp3.sharedWheelTimer()
            );
        }

    }

}
