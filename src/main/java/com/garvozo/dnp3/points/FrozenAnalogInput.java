/*
 * Behaves exactly like the analog input it extends, including its Flag enum, defaults and quality
 * rule, but reports FROZEN_ANALOG_INPUT as its type.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;

import org.jspecify.annotations.Nullable;

public class FrozenAnalogInput extends AnalogInput {

    public FrozenAnalogInput(int index, Number value) {
        super(index, value);
    }

    public FrozenAnalogInput(int index, Number value, EnumSet<Flag> flags, @Nullable Date timestamp) {
        super(index, value, flags, timestamp);
    }

    @Override
    public PointType getPointType() {
        return PointType.FROZEN_ANALOG_INPUT;
    }

}
