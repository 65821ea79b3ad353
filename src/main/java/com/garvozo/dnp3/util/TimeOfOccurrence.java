/*
 * Holds a per-thread absolute time value, which reads 0 in each thread until set.
 */
package com.garvozo.dnp3.util;

public class TimeOfOccurrence {

    public static final ThreadLocal<Long> ABSOLUTE_TIME = new ThreadLocal<Long>() {
        @Override
        protected Long initialValue() {
            return 0L;
        }
    };
}
