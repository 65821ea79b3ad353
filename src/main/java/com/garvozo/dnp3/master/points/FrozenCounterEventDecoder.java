/*
 * Turns decoded object containers for frozen counter events into FrozenCounter points. decode
 * walks the containers in order and keeps only indexed ones. For each, it finds a converter
 * through getIndexedDecoder, which wraps the nullable result of internalGetIndexDecoder in an
 * Optional. Variations 1 to 8 combine 32-bit or 16-bit counts, plain or delta counts, and with or
 * without a time of occurrence. Delta variations are marked by passing true as the constructor's
 * last argument.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g23.Group23Variation1;
import com.garvozo.dnp3.objects.g23.Group23Variation2;
import com.garvozo.dnp3.objects.g23.Group23Variation3;
import com.garvozo.dnp3.objects.g23.Group23Variation4;
import com.garvozo.dnp3.objects.g23.Group23Variation5;
import com.garvozo.dnp3.objects.g23.Group23Variation6;
import com.garvozo.dnp3.objects.g23.Group23Variation7;
import com.garvozo.dnp3.objects.g23.Group23Variation8;
import com.garvozo.dnp3.points.Counter;
import com.garvozo.dnp3.points.FrozenCounter;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

public class FrozenCounterEventDecoder extends EventDecoder<FrozenCounter> {

    @Override
    public List<FrozenCounter> decode(List<Dnp3ObjectContainer<?>> containers, TimeContext timeContext) {
        List<FrozenCounter> frozenCounters = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            switch (container.getContainerType()) {
                case INDEXED: {
                    // The cast assumes INDEXED containers are Indexed; no check precedes it, so a
                    // mismatched container would fail here.
                    @SuppressWarnings({"unchecked", "RedundantCast"})
                    Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;

                    int variation = indexed.getObject().getVariation();

                    // A variation outside the known set yields an empty Optional, so that object
                    // is silently dropped.
                    getIndexedDecoder(variation).ifPresent(f -> {
                        FrozenCounter frozenCounter = f.apply(indexed, timeContext);
                        frozenCounters.add(frozenCounter);
                    });
                }

                // Handles non-indexed containers and the fall-through from INDEXED; neither adds a
                // counter.
                default:
                    break;
            }
        }

        return frozenCounters;
    }

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, FrozenCounter>> getIndexedDecoder(int variation) {
        // ofNullable turns the null returned for unknown variations into Optional.empty(), which
        // is what decode relies on to skip them.
        return Optional.ofNullable(internalGetIndexDecoder(variation));
    }

    @Nullable
    private BiFunction<Indexed<Dnp3Object>, TimeContext, FrozenCounter> internalGetIndexDecoder(int variation) {
        // Odd variations are 32-bit and even ones 16-bit; 3, 4, 7 and 8 are delta counters; 5 to 8
        // carry a time of occurrence.
        switch (variation) {
            case 1:
                return FrozenCounterEventDecoder::v1;

            case 2:
                return FrozenCounterEventDecoder::v2;

            case 3:
                return FrozenCounterEventDecoder::v3;

            case 4:
                return FrozenCounterEventDecoder::v4;

            case 5:
                return FrozenCounterEventDecoder::v5;

            case 6:
                return FrozenCounterEventDecoder::v6;

            case 7:
                return FrozenCounterEventDecoder::v7;

            case 8:
                return FrozenCounterEventDecoder::v8;

            default:
                // Returning null rather than throwing keeps unknown variations non-fatal; the
                // caller wraps it through ofNullable.
                return null;
        }
    }

    /**
     * 32-bit Frozen Counter
     */
    private static FrozenCounter v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation1 g23v1 = (Group23Variation1) indexed.getObject();

        byte flagOctet = g23v1.getFlagOctet();
        // The 32-bit count is read into a long, so an unsigned count above the int range is not
        // pushed negative here.
        long value = g23v1.getCountValue();

        // Variations without a time of occurrence pass null as the time and use the four-argument
        // constructor, which does not mark the counter as a delta.
        return new FrozenCounter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * 16-bit Frozen Counter
     */
    private static FrozenCounter v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation2 g23v2 = (Group23Variation2) indexed.getObject();

        byte flagOctet = g23v2.getFlagOctet();
        int value = g23v2.getCountValue();

        return new FrozenCounter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * 32-bit Frozen Delta Counter
     */
    private static FrozenCounter v3(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation3 g23v3 = (Group23Variation3) indexed.getObject();

        byte flagOctet = g23v3.getFlagOctet();

        // The trailing true marks this as a delta counter; the count is passed straight from the
        // object without a local.
        return new FrozenCounter(indexed.getIndex(), g23v3.getCountValue(), Counter.Flag.octetToFlags(flagOctet), null, true);
    }

    /**
     * 16-bit Frozen Delta Counter
     */
    private static FrozenCounter v4(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation4 g23v4 = (Group23Variation4) indexed.getObject();

        byte flagOctet = g23v4.getFlagOctet();

        // The 16-bit delta form is built like v3, again with a null time and true for delta.
        return new FrozenCounter(indexed.getIndex(), g23v4.getCountValue(), Counter.Flag.octetToFlags(flagOctet), null, true);
    }

    /**
     * 32-bit Frozen Counter with Time of Occurrence
     */
    private static FrozenCounter v5(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation5 g23v5 = (Group23Variation5) indexed.getObject();

        long value = g23v5.getCountValue();
        // The time of occurrence is a long wrapped in Date, so it is milliseconds since the epoch;
        // the TimeContext is not consulted.
        long time = g23v5.getTimeOfOccurrence();
        byte flagOctet = g23v5.getFlagOctet();

        return new FrozenCounter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time));
    }

    /**
     * 16-bit Frozen Counter with Time of Occurrence
     */
    private static FrozenCounter v6(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation6 g23v6 = (Group23Variation6) indexed.getObject();

        int value = g23v6.getCountValue();
        long time = g23v6.getTimeOfOccurrence();
        byte flagOctet = g23v6.getFlagOctet();

        // Built like v5 but with an int count from the 16-bit object.
        return new FrozenCounter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time));
    }

    /**
     * 32-bit Frozen Delta Counter with Time of Occurrence
     */
    private static FrozenCounter v7(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation7 g23v7 = (Group23Variation7) indexed.getObject();

        long value = g23v7.getCountValue();
        long time = g23v7.getTimeOfOccurrence();
        byte flagOctet = g23v7.getFlagOctet();

        // Combines both extras: a Date from the time of occurrence and true marking a delta
        // counter.
        return new FrozenCounter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time), true);
    }

    /**
     * 16-bit Frozen Delta Counter with Time of Occurrence
     */
    private static FrozenCounter v8(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group23Variation8 g23v8 = (Group23Variation8) indexed.getObject();

        int value = g23v8.getCountValue();
        long time = g23v8.getTimeOfOccurrence();
        byte flagOctet = g23v8.getFlagOctet();

        // Last variation: a 16-bit delta counter with a time of occurrence, built the same way as
        // v7.
        return new FrozenCounter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time), true);
    }

}
