/*
 * Holds one double-bit binary input as an index, a flag set and an optional timestamp. The point's
 * value is a two-bit state code held in the set as one of four state flags. getPointValue maps
 * that flag back to 0 through 3. Quality depends only on the non-state flags.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class DoubleBitBinaryInput implements Point<Byte> {

    /**
     * All four state flags are listed, so only RESTART, COMM_LOST or CHATTER_FILTER can make a
     * point bad.
     */
    private final static EnumSet<Flag> goodQualFlags = EnumSet.of(Flag.ONLINE, Flag.LOCAL_FORCED, Flag.REMOTE_FORCED, Flag.STATE_INTERMEDIATE, Flag.STATE_DETERMINED_OFF, Flag.STATE_DETERMINED_ON, Flag.STATE_INDETERMINATE);


    private final int index;
    private final EnumSet<Flag> flags;
    private final Date timestamp;


    public DoubleBitBinaryInput(int index, EnumSet<Flag> flags) {
        this(index, flags, null);
    }

    public DoubleBitBinaryInput(int index, EnumSet<Flag> flags, @Nullable Date timestamp) {
        this.index = index;
        this.flags = flags;
        this.timestamp = timestamp;
    }

    @Override
    public Byte getPointValue() {
        // The checks run in this order, so if a caller-built set holds several state flags, the
        // first matching one wins; e.g. {STATE_DETERMINED_OFF, STATE_INDETERMINATE} returns 1.
        if (flags.contains(Flag.STATE_INTERMEDIATE)) {
            return (byte) 0;
        } else if (flags.contains(Flag.STATE_DETERMINED_OFF)) {
            return (byte) 1;
        } else if (flags.contains(Flag.STATE_DETERMINED_ON)) {
            return (byte) 2;
        } else if (flags.contains(Flag.STATE_INDETERMINATE)) {
            return (byte) 3;
        }
        /*
         * Bits 6 and 7 encode one of four states, each with its own Flag, so flags built
         * by octetToFlags always contain one of the above.
         */
        throw new IllegalStateException("no state set");
    }

    @Override
    public int getPointIndex() {
        return index;
    }

    @Override
    public PointType getPointType() {
        return PointType.DOUBLE_BIT_BINARY_INPUT;
    }

    @Override
    public boolean isGood() {
        // E.g. {ONLINE, STATE_DETERMINED_ON} is good; adding CHATTER_FILTER makes it bad.
        return flags.contains(Flag.ONLINE) && flags.stream()
            .filter(f -> !goodQualFlags.contains(f))
            .count() == 0;
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    /**
     * @return the timestamp attached to certain Double Bit Binary Input events.
     */
    public Optional<Date> getTimestamp() {
        return Optional.ofNullable(timestamp);
    }

    public enum Flag {
        ONLINE,
        RESTART,
        COMM_LOST,
        REMOTE_FORCED,
        LOCAL_FORCED,
        CHATTER_FILTER,
        STATE_INTERMEDIATE,
        STATE_DETERMINED_OFF,
        STATE_DETERMINED_ON,
        STATE_INDETERMINATE;


        /**
         * Bits 0 to 5 map one to one, and exactly one state flag is always added from the top two
         * bits, so even 0x00 yields {STATE_INTERMEDIATE}.
         */
        public static EnumSet<Flag> octetToFlags(byte flagOctet) {

            EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

            if ((flagOctet & 0x01) == 0x01) {
                flags.add(ONLINE);
            }

            if ((flagOctet & 0x02) == 0x02) {
                flags.add(RESTART);
            }

            if ((flagOctet & 0x04) == 0x04) {
                flags.add(COMM_LOST);
            }

            if ((flagOctet & 0x08) == 0x08) {
                flags.add(REMOTE_FORCED);
            }

            if ((flagOctet & 0x10) == 0x10) {
                flags.add(LOCAL_FORCED);
            }

            if ((flagOctet & 0x20) == 0x20) {
                flags.add(CHATTER_FILTER);
            }

            // Masking with 0xC0 and shifting by 6 gives 0 to 3, added to the ordinal of
            // STATE_INTERMEDIATE; this depends on the four state constants being declared last and
            // in this order. E.g. 0x81: 0x81 & 0xC0 is 0x80, which shifts to 2, and 6 + 2 selects
            // STATE_DETERMINED_ON. Sign extension of the byte is harmless because the mask keeps
            // only those two bits.
            int state = STATE_INTERMEDIATE.ordinal() + ((flagOctet & 0xC0) >> 6);
            flags.add(Flag.values()[state]);

            return flags;
        }
    }
}
