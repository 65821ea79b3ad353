/*
 * Points the master at a plain server socket that accepts the connection, counts link frames by
 * their 0x05 0x64 start bytes and never answers. Both of the two reads must fail with the
 * application layer timeout, and two counted frames show that the second read was still sent after
 * the first timed out.
 */
package com.garvozo.dnp3.master;

import static com.garvozo.dnp3.master.OutstationFixture.config;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TimeoutTest {

    @Test
    void silentPeerFailsTheRequestAndTheNextOneIsSent() throws Exception {
        AtomicInteger framesReceived = new AtomicInteger();
        // Port 0 on the loopback address takes a free port, with room for one pending connection.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // This reader runs in the background and only counts; nothing is ever written back. It
            // ends when the master closes the socket and read returns -1 or throws.
            CompletableFuture.runAsync(() -> {
                try (Socket socket = silent.accept(); InputStream in = socket.getInputStream()) {
                    int previous = -1;
                    for (int b; (b = in.read()) != -1; previous = b) {
                        // Each pair of consecutive bytes 0x05 then 0x64 counts as the start of one
                        // frame.
                        if (previous == 0x05 && b == 0x64) framesReceived.incrementAndGet();
                    }
                } catch (Exception e) {
                    // the master disconnected
                }
            });

            // A 500 ms timeout makes each read fail well within the ten seconds that get allows.
            Dnp3Master master = new Dnp3Master(config(silent.getLocalPort()).setTimeout(Duration.ofMillis(500)).build());
            master.connect().get(10, TimeUnit.SECONDS);
            try {
                for (int request = 1; request <= 2; request++) {
                    // The same message on both requests shows that the master takes a new request
                    // after a timeout, and does not keep waiting on the first.
                    ExecutionException failure = assertThrows(ExecutionException.class,
                        () -> master.readCounters(0, 1).get(10, TimeUnit.SECONDS));
                    assertEquals("application layer timeout", failure.getCause().getMessage());
                }
                // A count of exactly two means one frame per read and none for connect with this
                // configuration.
                assertEquals(2, framesReceived.get());
            } finally {
                master.disconnect().get(10, TimeUnit.SECONDS);
            }
        }
    }

}
