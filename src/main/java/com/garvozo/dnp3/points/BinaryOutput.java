/*
 * Holds one binary output point as an index, a flag set and an optional timestamp. No separate
 * value is stored. The on/off value is read from the STATE flag, and quality comes from the
 * remaining flags. The nested Flag enum decodes a flag octet into the set that the constructors
 * take.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class BinaryOutput implements Point<Boolean> {

    /**
     * STATE is included so that an on output does not count against quality.
     */
    private static final EnumSet<Flag> goodQualFlags = EnumSet.of(Flag.ONLINE, Flag.LOCAL_FORCED, Flag.REMOTE_FORCED, Flag.STATE);

    private final int index;
    private final EnumSet<Flag> flags;
    private final Date timestamp;


    public BinaryOutput(int index, EnumSet<Flag> flags) {
        this(index, flags, null);
    }

    public BinaryOutput(int index, EnumSet<Flag> flags, @Nullable Date timestamp) {
        this.index = index;
        this.flags = flags;
        this.timestamp = timestamp;
    }

    @Override
    public Boolean getPointValue() {
        // True exactly when STATE is in the set, so the value depends on the flags given at
        // construction.
        return getFlags().contains(Flag.STATE);
    }

    @Override
    public int getPointIndex() {
        return index;
    }

    @Override
    public PointType getPointType() {
        return PointType.BINARY_OUTPUT;
    }

    @Override
    public boolean isGood() {
        // E.g. {ONLINE, STATE} is good, while {ONLINE, COMM_LOST} is not.
        return flags.contains(Flag.ONLINE) && flags.stream()
            .filter(f -> !goodQualFlags.contains(f))
            .count() == 0;
    }

    /**
     * @return the timestamp attached to certain Binary Outputs events.
     */
    public Optional<Date> getTimestamp() {
        return Optional.ofNullable(timestamp);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public enum Flag {
        ONLINE,
        RESTART,
        COMM_LOST,
        REMOTE_FORCED,
        LOCAL_FORCED,
        STATE;


        /**
         * Bits 0 to 4 map to the first five constants, bits 5 and 6 are skipped, and bit 7 sets
         * STATE. E.g. 0x81 gives {ONLINE, STATE}; the byte's sign does not affect the 0x80 mask
         * test.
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

            if ((flagOctet & 0x80) == 0x80) {
                flags.add(STATE);
            }

            return flags;
        }
    }

}
