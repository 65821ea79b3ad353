/*
 * Reads a counter three times from the outstation stub with link-layer confirmation turned on, so
 * every request goes in a confirmed frame that the stub must accept.
 */
package com.garvozo.dnp3.master;

import static com.garvozo.dnp3.master.OutstationFixture.await;
import static com.garvozo.dnp3.master.OutstationFixture.config;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import stubs.Outstation;

class LinkConfirmationTest {

    @Test
    void readsGoThroughWithLinkLayerConfirmation() throws Exception {
        Outstation outstation = new Outstation(0, 1024, 1);
        Dnp3Master master = new Dnp3Master(config(outstation.start()).setLinkLayerConfirmationEnabled(true).setRetries(2).build());
        try {
            outstation.command("counter 4 40");
            await(master.connect());

            // The stand-in passes a confirmed frame up only when its frame count bit alternates.
            for (int read = 0; read < 3; read++) {
                // The stub ACKs every confirmed frame but passes up only the one whose frame count
                // bit differs from the last. A read that was not passed up would get no answer,
                // and await would fail after ten seconds.
                assertEquals(40L, await(master.readCounters(4, 4)).get(0).getPointValue());
            }
        } finally {
            await(master.disconnect());
            outstation.stop();
        }
    }

}
