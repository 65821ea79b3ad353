/*
 * Reads the fields of a data link control value by bit position: the low four bits are the
 * function code, and bits 4 to 7 are single flags, with bit 4 read by two methods. For example,
 * 0xC4 yields code 4 with bits 4 and 5 clear and bits 6 and 7 set.
 */
package com.garvozo.dnp3.datalink.util;

import com.garvozo.dnp3.datalink.PrimaryFunction;
import com.garvozo.dnp3.datalink.SecondaryFunction;

public abstract class Control {
    private Control() {}

    public static PrimaryFunction getPrimaryFunction(int control) {
        return PrimaryFunction.fromFunctionCode(control & 0x000F);
    }

    public static SecondaryFunction getSecondaryFunction(int control) {
        return SecondaryFunction.fromFunctionCode(control & 0x000F);
    }

    public static boolean getDataFlowControlBit(int control) {
        return ((control >> 4) & 1) == 1;
    }

    public static boolean getFrameCountValidBit(int control) {
        return getDataFlowControlBit(control);
    }

    public static boolean getFrameCountBit(int control) {
        return ((control >> 5) & 1) == 1;
    }

    public static boolean getPrimaryBit(int control) {
        return ((control >> 6) & 1) == 1;
    }

    public static boolean getDirectionBit(int control) {
        return ((control >> 7) & 1) == 1;
    }
}
