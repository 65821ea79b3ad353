/*
 * Holds one analog output reading: index, numeric value, quality flags and an optional timestamp,
 * reported as ANALOG_OUTPUT. The flag layout, octet decoding and quality rule match those of the
 * analog input point. Flags come either from the nested Flag.octetToFlags or from the caller. The
 * short constructor defaults them to ONLINE alone with no timestamp.
 */
package com.garvozo.dnp3.points;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class AnalogOutput implements Point<Number> {

    /**
     * Flags tolerated by isGood; RESTART, COMM_LOST, OVER_RANGE and REFERENCE_ERR each make the
     * point bad.
     */
    private final static EnumSet<Flag> goodQualFlags = EnumSet.of(Flag.ONLINE, Flag.LOCAL_FORCED, Flag.REMOTE_FORCED);

    private final int index;
    private final Number value;
    private final EnumSet<Flag> flags;
    private final Date timestamp;


    public AnalogOutput(int index, Number value) {
        // Defaults to ONLINE only and a null timestamp.
        this(index, value, EnumSet.of(Flag.ONLINE), null);
    }

    public AnalogOutput(int index, Number value, EnumSet<Flag> flags, @Nullable Date timestamp) {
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
        return PointType.ANALOG_OUTPUT;
    }

    @Override
    public boolean isGood() {
        // True only when ONLINE is present and no flag falls outside goodQualFlags; e.g. {ONLINE,
        // REMOTE_FORCED} passes, {REMOTE_FORCED} alone fails for lacking ONLINE.
        return flags.contains(Flag.ONLINE) && flags.stream()
            .filter(f -> !goodQualFlags.contains(f))
            .count() == 0;
    }

    /**
     * @return the timestamp attached to certain Analog Outputs events.
     */
    public Optional<Date> getTimestamp() {
        // Empty when the timestamp was null.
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
        OVER_RANGE,
        REFERENCE_ERR;

        /**
         * Each of bits 0 to 6 adds one constant; bit 7 adds nothing. E.g. 0x48 yields
         * {REMOTE_FORCED, REFERENCE_ERR}.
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
