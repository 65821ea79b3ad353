/*
 * Reads the flags and sequence number from the application control byte: bits 7 to 4 are first,
 * final, confirm and unsolicited, and the low four bits are the sequence. For example, 0xC3 has
 * first and final set and sequence 3.
 */
package com.garvozo.dnp3.application;

/**
 * All DNP3 requests and responses contain one byte of "application control."
 *
 */
public interface ApplicationControl {

    int getApplicationControl();

    default boolean isFirstBitSet() {
        // Only low-byte bits are read after the mask, so a sign-extended byte value such as -61
        // for 0xC3 gives the same flags.
        return (getApplicationControl() >> 7 & 1) == 1;
    }

    default boolean isFinalBitSet() {
        return (getApplicationControl() >> 6 & 1) == 1;
    }

    default boolean isConfirmationBitSet() {
        return (getApplicationControl() >> 5 & 1) == 1;
    }

    default boolean isUnsolicitedBitSet() {
        return (getApplicationControl() >> 4 & 1) == 1;
    }

    default int getSequenceNumber() {
        return getApplicationControl() & 0xf;
    }

}
