/*
 * Runs the ReadPoints example against a local outstation stub on a free port and compares the
 * lines it returns, value by value.
 */
package com.garvozo.dnp3.master;

import static org.junit.jupiter.api.Assertions.assertEquals;

import examples.ReadPoints;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.Outstation;

class ReadPointsExampleTest {

    @Test
    void exampleReadsTheValuesSetOnTheOutstationAndOperatesACrob() throws Exception {
        Outstation outstation = new Outstation(0, 1024, 1);
        int port = outstation.start();
        try {
            // These commands set analog input 3 and binary output 2 before the example runs, so
            // only those two lines differ from the zero defaults.
            outstation.command("ai 3 12.5");
            outstation.command("bo 2 1");

            List<String> lines = ReadPoints.run("127.0.0.1", port);

            // STATE appears beside ONLINE only for output 2, which was set to 1. The last line
            // shows that the example's select-and-operate turned output 0 on.
            assertEquals(List.of(
                "analog input 0 = 0.0 [ONLINE]",
                "analog input 1 = 0.0 [ONLINE]",
                "analog input 2 = 0.0 [ONLINE]",
                "analog input 3 = 12.5 [ONLINE]",
                "binary output 0 = false [ONLINE]",
                "binary output 1 = false [ONLINE]",
                "binary output 2 = true [ONLINE, STATE]",
                "binary output 3 = false [ONLINE]",
                "after select and operate: binary output 0 = true"), lines);
        } finally {
            outstation.stop();
        }
    }

}
