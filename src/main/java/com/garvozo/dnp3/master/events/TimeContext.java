/*
 * Mutable holder for an optional absolute time, where any negative value, including the initial
 * -1, reads back as empty.
 */
package com.garvozo.dnp3.master.events;

import java.util.Optional;

public class TimeContext {

    private long absoluteTime = -1;

    public static TimeContext empty() {
        return new TimeContext();
    }

    public Optional<Long> getAbsoluteTime() {
        return absoluteTime < 0 ? Optional.empty() : Optional.of(absoluteTime);
    }

    public void setAbsoluteTime(long absoluteTime) {
        this.absoluteTime = absoluteTime;
    }

}
