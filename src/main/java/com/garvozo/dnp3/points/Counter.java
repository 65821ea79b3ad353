/*
 * Holds one counter reading: index, value kept as a primitive long, flags, an optional timestamp
 * and a delta marker. The constructors chain from three to five arguments. Omitted arguments
 * default to a null timestamp and delta false. The nested Flag enum decodes a flag octet, and
 * isGood judges quality from the resulting set.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class Counter implements Point<Number> {

    private final static EnumSet<Flag> goodQualFlags = EnumSet.of(Flag.ONLINE, Flag.LOCAL_FORCED, Flag.REMOTE_FORCED);

    private final int index;
    private final long value;
    private final EnumSet<Flag> flags;
    private final Date timestamp;
    /**
     * Set only through the five-argument constructor; the shorter ones pass false.
     */
    private final boolean delta;


    public Counter(int index, long value, EnumSet<Flag> flags) {
        this(index, value, flags, null);
    }

    public Counter(int index, long value, EnumSet<Flag> flags, @Nullable Date timestamp) {
        this(index, value, flags, timestamp, false);
    }

    public Counter(int index, long value, EnumSet<Flag> flags, @Nullable Date timestamp, boolean delta) {
        this.index = index;
        this.value = value;
        this.flags = flags;
        this.timestamp = timestamp;
        this.delta = delta;
    }

    @Override
    public Number getPointValue() {
        // The long is autoboxed, so callers receive a Long.
        return value;
    }

    @Override
    public int getPointIndex() {
        return index;
    }

    @Override
    public PointType getPointType() {
        return PointType.COUNTER;
    }

    @Override
    public boolean isGood() {
        // ROLLOVER, DISCONTINUITY, RESTART or COMM_LOST each make this false; e.g. {ONLINE,
        // ROLLOVER} is not good.
        return flags.contains(Flag.ONLINE) && flags.stream()
            .filter(f -> !goodQualFlags.contains(f))
            .count() == 0;
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    /**
     * @return the timestamp attached to certain Counter events.
     */
    public Optional<Date> getTimestamp() {
        return Optional.ofNullable(timestamp);
    }

    public boolean isDelta() {
        return delta;
    }

    public enum Flag {
        ONLINE,
        RESTART,
        COMM_LOST,
        REMOTE_FORCED,
        LOCAL_FORCED,
        ROLLOVER,
        DISCONTINUITY;


        /**
         * Bits 0 to 6 map to the constants in declaration order; bit 7 is ignored. E.g. 0x61 gives
         * {ONLINE, ROLLOVER, DISCONTINUITY}.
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
                flags.add(ROLLOVER);
            }

            if ((flagOctet & 0x40) == 0x40) {
                flags.add(DISCONTINUITY);
            }

            return flags;
        }
    }

}
