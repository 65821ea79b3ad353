/*
 * Counter variant that passes every constructor argument to its parent unchanged, so the defaults,
 * Flag enum and quality rule are the same; only the reported type differs, FROZEN_COUNTER.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;

import org.jspecify.annotations.Nullable;

public class FrozenCounter extends Counter {

    public FrozenCounter(int index, long value, EnumSet<Flag> flags) {
        super(index, value, flags);
    }

    public FrozenCounter(int index, long value, EnumSet<Flag> flags, @Nullable Date timestamp) {
        super(index, value, flags, timestamp);
    }

    public FrozenCounter(int index, long value, EnumSet<Flag> flags, @Nullable Date timestamp, boolean delta) {
        super(index, value, flags, timestamp, delta);
    }

    @Override
    public PointType getPointType() {
        return PointType.FROZEN_COUNTER;
    }

}
