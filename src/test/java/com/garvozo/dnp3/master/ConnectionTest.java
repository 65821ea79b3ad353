/*
 * Tests the master's connection lifecycle against a stub Outstation, recording each
 * Dnp3MasterConnectionListener callback as a string in a queue. It covers a connect followed by a
 * drop from the outstation, a connect to a port where nothing listens, and a request after
 * disconnect, which fails and leaves the status NotConnected.
 */
package com.garvozo.dnp3.master;

import static com.garvozo.dnp3.master.OutstationFixture.await;
import static com.garvozo.dnp3.master.OutstationFixture.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.Outstation;

class ConnectionTest {

    /**
     * A blocking queue lets the test wait up to 10 seconds for each callback.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private final Dnp3MasterConnectionListener listener = new Dnp3MasterConnectionListener() {
        @Override
        public void onConnect() {
            events.add("connect");
        }

        @Override
        public void onConnectError(Throwable throwable) {
            events.add("connect error");
        }

        @Override
        public void onClosedWhileConnected() {
            events.add("closed while connected");
        }
    };

    private String nextEvent() throws InterruptedException {
        // poll returns null after 10 seconds, so a missing callback fails the following
        // assertEquals.
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    void connectsAndHearsTheOutstationDropTheConnection() throws Exception {
        Outstation outstation = new Outstation(0, 1024, 1);
        // start returns the port the outstation listens on, and config builds the master's
        // configuration for that port.
        Dnp3Master master = new Dnp3Master(config(outstation.start()).build());
        master.addConnectionListener(listener);
        try {
            await(master.connect());
            assertEquals("connect", nextEvent());
            assertEquals("Connected", master.getStatus());

            outstation.stop();
            // Stopping the outstation closes the connection from its side, which the master
            // reports through onClosedWhileConnected.
            assertEquals("closed while connected", nextEvent());
        } finally {
            await(master.disconnect());
        }
    }

    @Test
    void connectErrorWhenNothingListens() throws Exception {
        int freePort;
        // Binding a server socket to port 0 picks a free port, and closing it leaves that port
        // with no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        Dnp3Master master = new Dnp3Master(config(freePort).build());
        master.addConnectionListener(listener);
        try {
            // The test expects connect's future to complete and the refusal to arrive through
            // onConnectError.
            await(master.connect());
            assertEquals("connect error", nextEvent());
        } finally {
            await(master.disconnect());
        }
    }

    @Test
    void requestAfterDisconnectFails() throws Exception {
        Outstation outstation = new Outstation(0, 1024, 1);
        Dnp3Master master = new Dnp3Master(config(outstation.start()).build());
        try {
            await(master.connect());
            await(master.readAnalogInputs(0, 0));
            await(master.disconnect());

            // The failure surfaces as the cause of the ExecutionException that await throws.
            ExecutionException failure = assertThrows(ExecutionException.class, () -> await(master.readAnalogInputs(0, 0)));
            assertTrue(failure.getCause() instanceof Exception);
            assertEquals("NotConnected", master.getStatus());
        } finally {
            outstation.stop();
        }
    }

}
