/*
 * Before each test it starts a fresh outstation stub, and after the test it disconnects the master
 * and stops the stub. The static config and await helpers are also used by tests that run their
 * own outstation.
 */
package com.garvozo.dnp3.master;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.Outstation;

/**
 * Starts the outstation stand-in on a free port of 127.0.0.1 and connects a master to it, as a
 * caller of the library would.
 */
abstract class OutstationFixture {

    Outstation outstation;
    int port;
    Dnp3Master master;

    @BeforeEach
    void startOutstationAndConnect() throws Exception {
        // Port 0 lets the stub pick any free port, and start returns the port it bound. Addresses
        // 1024 and 1 must match the destination and source set in config, or the stub drops the
        // frames.
        outstation = new Outstation(0, 1024, 1);
        port = outstation.start();
        master = new Dnp3Master(config(port).build());
        await(master.connect());
    }

    @AfterEach
    void disconnectAndStop() throws Exception {
        await(master.disconnect());
        outstation.stop();
    }

    static Dnp3MasterConfig.Builder config(int port) {
        return new Dnp3MasterConfig.Builder("127.0.0.1")
            .setPort(port)
            .setDestinationAddress(1024)
            .setSourceAddress(1)
            .setTimeout(Duration.ofSeconds(2));
    }

    /**
     * With the ten-second bound, a lost answer fails the test instead of hanging it. A failed
     * future comes out as an ExecutionException that wraps the cause.
     */
    static <T> T await(CompletableFuture<T> future) throws Exception {
        return future.get(10, TimeUnit.SECONDS);
    }

}
