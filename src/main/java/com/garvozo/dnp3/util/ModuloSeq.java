/*
 * Hands out numbers from 0 up to modulo minus 1, then wraps to 0, and can be called from several
 * threads at once.
 */
package com.garvozo.dnp3.util;

import java.util.concurrent.atomic.AtomicInteger;

public class ModuloSeq {

    private final AtomicInteger seq = new AtomicInteger(0);
    private final int modulo;

    public ModuloSeq(int modulo) {
        this.modulo = modulo;
    }

    public int get() {
        return seq.get();
    }

    public int getAndIncrement() {
        // Compare-and-set loop so the wrap-around stays atomic under concurrent callers
        int current;

        do {
            current = seq.get();

            // With modulo 64, 63 wraps to 0; a modulo of 0 throws ArithmeticException.
            int next = (current + 1) % modulo;
            if (seq.compareAndSet(current, next)) break;
        } while (true);

        // The caller gets the value from before the increment.
        return current;
    }

}
