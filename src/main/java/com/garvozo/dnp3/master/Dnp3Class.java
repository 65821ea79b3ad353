/*
 * Maps each DNP3 class to the group 60 variation used to request it: variation 1 for class 0
 * through 4 for class 3.
 */
package com.garvozo.dnp3.master;

import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.header.NoRange;

public enum Dnp3Class {

    STATIC_CLASS_ZERO(1),
    EVENT_CLASS_ONE(2),
    EVENT_CLASS_TWO(3),
    EVENT_CLASS_THREE(4);

    private final int variation;

    Dnp3Class(int variation) {
        this.variation = variation;
    }

    /**
     * Builds a new header on each call, packed with no index prefix and no range.
     */
    public Dnp3ObjectHeader getHeader() {
        return new Dnp3ObjectHeader(
            60,
            variation,
            PrefixType.PACKED_NO_INDEX,
            NoRange.INSTANCE
        );
    }

}
