/*
 * Holds one analog input reading: its index, numeric value, quality flags and an optional
 * timestamp, with ANALOG_INPUT as its reported type. Fields are final and set only by the
 * constructors. The nested Flag enum turns a received flag octet into an EnumSet that can be
 * passed to the four-argument constructor. isGood then judges quality from that set. The
 * two-argument constructor defaults the flags to ONLINE alone and leaves the timestamp null.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class AnalogInput implements Point<Number> {

    /**
     * Flags that do not spoil quality; any flag outside this set makes isGood return false.
     */
    private final static EnumSet<Flag> goodQualFlags = EnumSet.of(Flag.ONLINE, Flag.LOCAL_FORCED, Flag.REMOTE_FORCED);

    private final int index;
    private final Number value;
    private final EnumSet<Flag> flags;
    private final Date timestamp;


    /**
     * With only ONLINE set and no timestamp, such a point always reports good quality and an empty
     * timestamp.
     */
    public <T extends Number> AnalogInput(int index, T value) {
        this(index, value, EnumSet.of(Flag.ONLINE), null);
    }

    public <T extends Number> AnalogInput(int index, T value, EnumSet<Flag> flags, @Nullable Date timestamp) {
        this.index = index;
        this.value = value;
        this.flags = flags;
        this.timestamp = timestamp;
    }

    @Override
    public Number getPointValue() {
        return value;
    }

    @Override
    public int getPointIndex() {
        return index;
    }

    @Override
    public PointType getPointType() {
        return PointType.ANALOG_INPUT;
    }

    @Override
    public boolean isGood() {
        // Good needs ONLINE plus nothing outside goodQualFlags; e.g. {ONLINE, LOCAL_FORCED} is
        // good, {ONLINE, OVER_RANGE} is not, and an empty set is not.
        return flags.contains(Flag.ONLINE) && flags.stream()
            .filter(f -> !goodQualFlags.contains(f))
            .count() == 0;
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    /**
     * @return the timestamp attached to certain Analog Inputs events.
     */
    public Optional<Date> getTimestamp() {
        // A null timestamp, as from the two-argument constructor, becomes an empty Optional.
        return Optional.ofNullable(timestamp);
    }

    public enum Flag {
        ONLINE,
        RESTART,
        COMM_LOST,
        REMOTE_FORCED,
        LOCAL_FORCED,
        OVER_RANGE,
        REFERENCE_ERR;

        /**
         * Tests bits 0 through 6, one per constant in declaration order; bit 7 is ignored. E.g.
         * 0x21 gives {ONLINE, OVER_RANGE}, and 0x00 gives an empty set.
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
                flags.add(OVER_RANGE);
            }

            if ((flagOctet & 0x40) == 0x40) {
                flags.add(REFERENCE_ERR);
            }

            return flags;
        }
    }

}
