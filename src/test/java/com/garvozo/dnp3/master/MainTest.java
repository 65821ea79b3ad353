/*
 * Starts the application through Main.main and checks that its main window appears, then closes
 * the window.
 */
package com.garvozo.dnp3.master;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void mainOpensTheMasterStationWindow() throws Exception {
        Main.main(new String[0]);

        Frame[] shown = new Frame[1];
        // The frame list is read on the event dispatch thread, after any events that main queued
        // before it.
        SwingUtilities.invokeAndWait(() -> shown[0] = Arrays.stream(Frame.getFrames())
            .filter(f -> "DNP3 Master Station".equals(f.getTitle()) && f.isVisible())
            .findFirst().orElse(null));

        assertTrue(shown[0] != null, "no visible frame titled DNP3 Master Station");
        // Disposing the window on the event dispatch thread keeps it from staying open after the
        // test.
        SwingUtilities.invokeAndWait(shown[0]::dispose);
    }

}
