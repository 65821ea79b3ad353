/*
 * Holds one single-bit binary input as an index, a flag set and an optional timestamp. The boolean
 * value is read from the STATE flag, and quality is judged from the other flags. The nested Flag
 * enum decodes a flag octet into the set the constructors accept. The short constructor leaves the
 * timestamp null.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class SingleBitBinaryInput implements Point<Boolean> {

    /**
     * STATE is listed so that an on input does not affect quality.
     */
    private final static EnumSet<Flag> goodQualFlags = EnumSet.of(Flag.ONLINE, Flag.LOCAL_FORCED, Flag.REMOTE_FORCED, Flag.STATE);


    private final int index;
    private final EnumSet<Flag> flags;
    private final Date timestamp;


    public SingleBitBinaryInput(int index, EnumSet<Flag> flags) {
        this(index, flags, null);
    }

    public SingleBitBinaryInput(int index, EnumSet<Flag> flags, @Nullable Date timestamp) {
        this.index = index;
        this.flags = flags;
        this.timestamp = timestamp;
    }



    @Override
    public int getPointIndex() {
        return index;
    }

    @Override
    public Boolean getPointValue() {
        // True only when STATE is present; an empty set reads as false.
        return getFlags().contains(Flag.STATE);
    }

    @Override
    public PointType getPointType() {
        return PointType.SINGLE_BIT_BINARY_INPUT;
    }

    @Override
    public boolean isGood() {
        // E.g. {ONLINE, STATE} is good, while {ONLINE, CHATTER_FILTER} is not.
        return flags.contains(Flag.ONLINE) && flags.stream()
            .filter(f -> !goodQualFlags.contains(f))
            .count() == 0;
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    /**
     * @return the timestamp attached to certain Single Bit Binary Input events.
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
        STATE;


        /**
         * Bits 0 to 5 map to the first six constants, bit 6 is ignored, and bit 7 sets STATE. E.g.
         * 0xA1 gives {ONLINE, CHATTER_FILTER, STATE}.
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

            if ((flagOctet & 0x80) == 0x80) {
                flags.add(STATE);
            }

            return flags;
        }
    }

}
