/*
 * Opens an empty 1600 by 900 window centred on screen; closing it releases the library's shared
 * resources and then exits the JVM. main returns right after showing the frame, and the Swing
 * event thread keeps the process alive until then.
 */
package com.garvozo.dnp3.master;

import com.garvozo.dnp3.Dnp3;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

public class Main {

    public static void main(String[] args) throws InterruptedException {
        JFrame frame = new JFrame("DNP3 Master Station");

        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                Dnp3.releaseSharedResources();
                System.exit(0);
            }
        });

        frame.setSize(new Dimension(1600, 900));
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }

}
