/*
 * Turns decoded object containers for frozen analog input events into FrozenAnalogInput points.
 * decode keeps only indexed containers and picks a converter by the object's variation through
 * getIndexedDecoder. Results are appended in input order, and unknown variations and other
 * container types are skipped. The eight variations pair four value types (32-bit, 16-bit, single
 * and double floating point) with and without a freeze time. Every converter maps the flag byte
 * through AnalogInput's flag table.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g33.Group33Variation1;
import com.garvozo.dnp3.objects.g33.Group33Variation2;
import com.garvozo.dnp3.objects.g33.Group33Variation3;
import com.garvozo.dnp3.objects.g33.Group33Variation4;
import com.garvozo.dnp3.objects.g33.Group33Variation5;
import com.garvozo.dnp3.objects.g33.Group33Variation6;
import com.garvozo.dnp3.objects.g33.Group33Variation7;
import com.garvozo.dnp3.objects.g33.Group33Variation8;
import com.garvozo.dnp3.points.AnalogInput;
import com.garvozo.dnp3.points.FrozenAnalogInput;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.annotation.Nonnull;

public class FrozenAnalogInputEventDecoder extends EventDecoder<FrozenAnalogInput> {

    @Override
    public List<FrozenAnalogInput> decode(List<Dnp3ObjectContainer<?>> containers, @Nonnull TimeContext timeContext) {
        List<FrozenAnalogInput> inputs = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            switch (container.getContainerType()) {
                case INDEXED: {
                    // The cast relies on INDEXED containers always being Indexed instances; the
                    // object's variation then selects how it is cast further.
                    @SuppressWarnings({"unchecked", "RedundantCast"})
                    Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;

                    int variation = indexed.getObject().getVariation();

                    // When no converter exists for the variation the Optional is empty and the
                    // object contributes nothing to the result.
                    getIndexedDecoder(variation).ifPresent(f -> {
                        FrozenAnalogInput input = f.apply(indexed, timeContext);
                        inputs.add(input);
                    });
                }

                // Both non-indexed containers and the fall-through from the INDEXED case end here
                // without adding a point.
                default:
                    break;
            }
        }

        return inputs;
    }

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, FrozenAnalogInput>> getIndexedDecoder(int variation) {
        // Odd variations carry 32-bit or single-precision values, and even ones 16-bit or
        // double-precision values; 3, 4, 7 and 8 add a freeze time. Numbers outside 1 to 8 give an
        // empty Optional.
        switch (variation) {
            case 1:
                return Optional.of(FrozenAnalogInputEventDecoder::v1);

            case 2:
                return Optional.of(FrozenAnalogInputEventDecoder::v2);

            case 3:
                return Optional.of(FrozenAnalogInputEventDecoder::v3);

            case 4:
                return Optional.of(FrozenAnalogInputEventDecoder::v4);

            case 5:
                return Optional.of(FrozenAnalogInputEventDecoder::v5);

            case 6:
                return Optional.of(FrozenAnalogInputEventDecoder::v6);

            case 7:
                return Optional.of(FrozenAnalogInputEventDecoder::v7);

            case 8:
                return Optional.of(FrozenAnalogInputEventDecoder::v8);

            default:
                return Optional.empty();
        }
    }

    /**
     * 32-bit Frozen Analog Input
     */
    private static FrozenAnalogInput v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        // A ClassCastException follows if an object reports variation 1 but is not a
        // Group33Variation1, since the cast is unchecked here.
        Group33Variation1 g33v1 = (Group33Variation1) indexed.getObject();

        byte flagOctet = g33v1.getFlagOctet();
        int value = g33v1.getFrozenValue();

        // Without a freeze time in this variation the point's time is null, so callers must accept
        // a missing timestamp.
        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * 16-bit Frozen Analog Input
     */
    private static FrozenAnalogInput v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group33Variation2 g33v2 = (Group33Variation2) indexed.getObject();

        byte flagOctet = g33v2.getFlagOctet();
        // The 16-bit value is passed as a short to the same constructor name; Java's overload
        // rules pick the matching parameter type.
        short value = g33v2.getFrozenValue();

        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * 32-bit Frozen Analog Input with Time of Freeze
     */
    private static FrozenAnalogInput v3(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group33Variation3 g33v3 = (Group33Variation3) indexed.getObject();

        byte flagOctet = g33v3.getFlagOctet();
        int value = g33v3.getFrozenValue();
        // The freeze time is a long later wrapped in Date, meaning milliseconds since the epoch.
        long time = g33v3.getTimeOfFreeze();

        // Unlike the relative-time handling elsewhere, the freeze time is used as an absolute
        // value and the TimeContext plays no part.
        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

    /**
     * 16-bit Frozen Analog Input with Time of Freeze
     */
    private static FrozenAnalogInput v4(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group33Variation4 g33v4 = (Group33Variation4) indexed.getObject();

        byte flagOctet = g33v4.getFlagOctet();
        short value = g33v4.getFrozenValue();
        long time = g33v4.getTimeOfFreeze();

        // Same shape as v3 but with the 16-bit value, so the freeze time again becomes a Date
        // directly.
        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

    /**
     * Single-Precision, Floating-Point Frozen Analog Input
     */
    private static FrozenAnalogInput v5(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group33Variation5 g33v5 = (Group33Variation5) indexed.getObject();

        byte flagOctet = g33v5.getFlagOctet();
        float value = g33v5.getFrozenValue();

        // Floating-point variations without a freeze time also pass null as the time.
        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * Double-Precision, Floating-Point Frozen Analog Input
     */
    private static FrozenAnalogInput v6(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group33Variation6 g33v6 = (Group33Variation6) indexed.getObject();

        byte flagOctet = g33v6.getFlagOctet();
        double value = g33v6.getFrozenValue();

        // The double value keeps full precision because it is passed straight through as a double.
        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * Single-Precision, Floating-Point Frozen Analog Input with Time of Freeze
     */
    private static FrozenAnalogInput v7(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group33Variation7 g33v7 = (Group33Variation7) indexed.getObject();

        byte flagOctet = g33v7.getFlagOctet();
        float value = g33v7.getFrozenValue();
        long time = g33v7.getTimeOfFreeze();

        // Freeze time and flags follow the same path as in v3; only the value type differs.
        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

    /**
     * Double-Precision, Floating-Point Frozen Analog Input with Time of Freeze
     */
    private static FrozenAnalogInput v8(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group33Variation8 g33v8 = (Group33Variation8) indexed.getObject();

        byte flagOctet = g33v8.getFlagOctet();
        double value = g33v8.getFrozenValue();
        long time = g33v8.getTimeOfFreeze();

        // Eighth and last variation: a double value with a freeze time, built exactly like v7.
        return new FrozenAnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

}
