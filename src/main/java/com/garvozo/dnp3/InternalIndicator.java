/*
 * Turns the two internal-indication octets into a set of flags; they arrive packed in one int with
 * the first octet in the low byte, and each constant's mask is the single bit at octet * 8 + bit.
 */
package com.garvozo.dnp3;

import java.util.EnumSet;

public enum InternalIndicator {
    BROADCAST(0, 0),
    CLASS_1_EVENTS(0, 1),
    CLASS_2_EVENTS(0, 2),
    CLASS_3_EVENTS(0, 3),
    NEED_TIME(0, 4),
    LOCAL_CONTROL(0, 5),
    DEVICE_TROUBLE(0, 6),
    DEVICE_RESTART(0, 7),

    NO_FUNC_CODE_SUPPORT(1, 0),
    OBJECT_UNKNOWN(1, 1),
    PARAMETER_ERROR(1, 2),
    EVENT_BUFFER_OVERFLOW(1, 3),
    ALREADY_EXECUTING(1, 4),
    CONFIG_CORRUPT(1, 5);

    private final int mask;

    InternalIndicator(int octet, int bit) {
        this.mask = 1 << (octet * 8 + bit);
    }

    public static EnumSet<InternalIndicator> fromBits(int bits) {
        EnumSet<InternalIndicator> indicators = EnumSet.noneOf(InternalIndicator.class);

        for (InternalIndicator i : InternalIndicator.values()) {
            // Bits with no constant are ignored; 0x0110 yields NEED_TIME and NO_FUNC_CODE_SUPPORT.
            if ((bits & i.mask) == i.mask) {
                indicators.add(i);
            }
        }

        return indicators;
    }

}
