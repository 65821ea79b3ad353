/*
 * Converts parsed group 42 event objects into AnalogOutput points, keeping the time of occurrence
 * where the variation has one. decode walks the containers in order, uses getIndexedDecoder to
 * pick a converter by variation number, and applies it to each indexed container along with the
 * caller's TimeContext. Variations 3, 4, 7 and 8 build a Date from the object's time of
 * occurrence. Variations 1, 2, 5 and 6 pass null in its place. Non-indexed containers and
 * variations outside 1 to 8 produce nothing.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g42.Group42Variation1;
import com.garvozo.dnp3.objects.g42.Group42Variation2;
import com.garvozo.dnp3.objects.g42.Group42Variation3;
import com.garvozo.dnp3.objects.g42.Group42Variation4;
import com.garvozo.dnp3.objects.g42.Group42Variation5;
import com.garvozo.dnp3.objects.g42.Group42Variation6;
import com.garvozo.dnp3.objects.g42.Group42Variation7;
import com.garvozo.dnp3.objects.g42.Group42Variation8;
import com.garvozo.dnp3.points.AnalogOutput;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import org.jspecify.annotations.NonNull;

public class AnalogOutputEventDecoder extends EventDecoder<AnalogOutput> {

    @Override
    public List<AnalogOutput> decode(List<Dnp3ObjectContainer<?>> containers, @NonNull TimeContext timeContext) {
        // Filled in input order, and it remains empty if no container matches.
        List<AnalogOutput> analogOutputs = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            // Only INDEXED is handled, so other container types are silently skipped.
            switch (container.getContainerType()) {
                case INDEXED:
                    // Raw cast: the generic object is narrowed to the concrete Group42 class in
                    // the converter.
                    Indexed<Dnp3Object> indexed = (Indexed) container;
                    int variation = indexed.getObject().getVariation();
                    // The single TimeContext passed to decode is forwarded to every converter
                    // call.
                    getIndexedDecoder(variation).ifPresent(f -> {
                        AnalogOutput output = f.apply(indexed, timeContext);
                        analogOutputs.add(output);
                    });
            }
        }

        return analogOutputs;
    }

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, AnalogOutput>> getIndexedDecoder(int variation) {
        // Each variation from 1 to 8 maps to the static method of the same number. Variation 0 or
        // 9 returns empty, and the container is skipped.
        switch (variation) {
            case 1:
                return Optional.of(AnalogOutputEventDecoder::v1);
            case 2:
                return Optional.of(AnalogOutputEventDecoder::v2);
            case 3:
                return Optional.of(AnalogOutputEventDecoder::v3);
            case 4:
                return Optional.of(AnalogOutputEventDecoder::v4);
            case 5:
                return Optional.of(AnalogOutputEventDecoder::v5);
            case 6:
                return Optional.of(AnalogOutputEventDecoder::v6);
            case 7:
                return Optional.of(AnalogOutputEventDecoder::v7);
            case 8:
                return Optional.of(AnalogOutputEventDecoder::v8);
            default:
                return Optional.empty();
        }
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        // The cast depends on the object's class matching its variation number, or it throws
        // ClassCastException.
        Group42Variation1 g42v1 = (Group42Variation1) indexed.getObject();
        byte flagOctet = g42v1.getFlagOctet();
        int value = g42v1.getValue();
        // No time field here, so null takes the Date position.
        return new AnalogOutput(indexed.getIndex(), value, AnalogOutput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group42Variation2 g42v2 = (Group42Variation2) indexed.getObject();
        byte flagOctet = g42v2.getFlagOctet();
        // Short value, with flags and no time as in variation 1.
        short value = g42v2.getValue();
        return new AnalogOutput(indexed.getIndex(), value, AnalogOutput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v3(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group42Variation3 g42v3 = (Group42Variation3) indexed.getObject();
        // Flags are decoded into an EnumSet before the constructor call.
        EnumSet<AnalogOutput.Flag> flags = AnalogOutput.Flag.octetToFlags(g42v3.getFlagOctet());
        // Date(long) reads the value as milliseconds since the epoch, so 1000 gives one second
        // after the epoch.
        Date time = new Date(g42v3.getTimeOfOccurrence());
        return new AnalogOutput(indexed.getIndex(), g42v3.getValue(), flags, time);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v4(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group42Variation4 g42v4 = (Group42Variation4) indexed.getObject();
        EnumSet<AnalogOutput.Flag> flags = AnalogOutput.Flag.octetToFlags(g42v4.getFlagOctet());
        // Built the same way as variation 3: flags from the octet and a Date from the time of
        // occurrence.
        Date time = new Date(g42v4.getTimeOfOccurrence());
        return new AnalogOutput(indexed.getIndex(), g42v4.getValue(), flags, time);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v5(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        // The value is passed directly from the object's getter.
        Group42Variation5 g42 = (Group42Variation5) indexed.getObject();
        // Variations 5 and 6 have flags but no time, so null is passed as the time.
        return new AnalogOutput(indexed.getIndex(), g42.getValue(), AnalogOutput.Flag.octetToFlags(g42.getFlagOctet()), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v6(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        // Same shape as variation 5, reading from Group42Variation6.
        Group42Variation6 g42 = (Group42Variation6) indexed.getObject();
        return new AnalogOutput(indexed.getIndex(), g42.getValue(), AnalogOutput.Flag.octetToFlags(g42.getFlagOctet()), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v7(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group42Variation7 g42v7 = (Group42Variation7) indexed.getObject();
        // Flags and time are decoded as in variation 3 before the point is built.
        EnumSet<AnalogOutput.Flag> flags = AnalogOutput.Flag.octetToFlags(g42v7.getFlagOctet());
        Date time = new Date(g42v7.getTimeOfOccurrence());
        return new AnalogOutput(indexed.getIndex(), g42v7.getValue(), flags, time);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v8(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group42Variation8 g42v8 = (Group42Variation8) indexed.getObject();
        // Flags and a Date from the time of occurrence, as in variation 7.
        EnumSet<AnalogOutput.Flag> flags = AnalogOutput.Flag.octetToFlags(g42v8.getFlagOctet());
        Date time = new Date(g42v8.getTimeOfOccurrence());
        return new AnalogOutput(indexed.getIndex(), g42v8.getValue(), flags, time);
    }

}
