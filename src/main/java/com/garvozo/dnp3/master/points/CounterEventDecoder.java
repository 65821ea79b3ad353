/*
 * Decodes group 22 counter events for EventDecoder.decode, which looks up one function for each
 * INDEXED container's variation. The lookup is written as a nullable switch wrapped in
 * Optional.ofNullable, with the same effect as the sibling decoders' Optional switch. All eight
 * functions ignore the time context. Variations 1, 2, 5 and 6 use the constructor without a delta
 * argument, while 3, 4, 7 and 8 pass true. Variations 5 to 8 attach the object's own time of
 * occurrence as a Date.
 */
package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g22.Group22Variation1;
import com.garvozo.dnp3.objects.g22.Group22Variation2;
import com.garvozo.dnp3.objects.g22.Group22Variation3;
import com.garvozo.dnp3.objects.g22.Group22Variation4;
import com.garvozo.dnp3.objects.g22.Group22Variation5;
import com.garvozo.dnp3.objects.g22.Group22Variation6;
import com.garvozo.dnp3.objects.g22.Group22Variation7;
import com.garvozo.dnp3.objects.g22.Group22Variation8;
import com.garvozo.dnp3.points.Counter;

import java.util.Date;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.annotation.Nullable;

/**
 * Decodes counter events (group 22) for variations 1 to 8. Variations 3, 4, 7 and 8 are
 * delta counters, and 5 to 8 carry a time of occurrence.
 */
public class CounterEventDecoder extends EventDecoder<Counter> {

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, Counter>> getIndexedDecoder(int variation) {
        // A null from the switch becomes Optional.empty, so EventDecoder.decode skips objects of
        // unknown variations instead of failing.
        return Optional.ofNullable(internalGetIndexDecoder(variation));
    }

    @Nullable
    private BiFunction<Indexed<Dnp3Object>, TimeContext, Counter> internalGetIndexDecoder(int variation) {
        // Callers should go through getIndexedDecoder, because a direct caller of this method
        // would have to handle null itself.
        switch (variation) {
            case 1:
                return CounterEventDecoder::v1;

            case 2:
                return CounterEventDecoder::v2;

            case 3:
                return CounterEventDecoder::v3;

            case 4:
                return CounterEventDecoder::v4;

            case 5:
                return CounterEventDecoder::v5;

            case 6:
                return CounterEventDecoder::v6;

            case 7:
                return CounterEventDecoder::v7;

            case 8:
                return CounterEventDecoder::v8;

            default:
                // null stands for "no decoder" and is turned into an empty Optional by the caller
                // above.
                return null;
        }
    }

    /**
     * 32-bit Counter
     */
    private static Counter v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation1 g22v1 = (Group22Variation1) indexed.getObject();

        byte flagOctet = g22v1.getFlagOctet();
        // The count is held as a long before the four-argument constructor receives it.
        long value = g22v1.getCountValue();

        // The time is null because variation 1 carries no time of occurrence.
        return new Counter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * 16-bit Counter
     */
    private static Counter v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation2 g22v2 = (Group22Variation2) indexed.getObject();

        byte flagOctet = g22v2.getFlagOctet();
        // The 16-bit count fits in an int.
        int value = g22v2.getCountValue();

        return new Counter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), null);
    }

    /**
     * 32-bit Delta Counter
     */
    private static Counter v3(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation3 g22v3 = (Group22Variation3) indexed.getObject();

        byte flagOctet = g22v3.getFlagOctet();

        // true marks the count as a delta. The value goes straight from the object to the
        // constructor.
        return new Counter(indexed.getIndex(), g22v3.getCountValue(), Counter.Flag.octetToFlags(flagOctet), null, true);
    }

    /**
     * 16-bit Delta Counter
     */
    private static Counter v4(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation4 g22v4 = (Group22Variation4) indexed.getObject();

        byte flagOctet = g22v4.getFlagOctet();

        return new Counter(indexed.getIndex(), g22v4.getCountValue(), Counter.Flag.octetToFlags(flagOctet), null, true);
    }

    /**
     * 32-bit Counter with Time of Occurrence
     */
    private static Counter v5(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation5 g22v5 = (Group22Variation5) indexed.getObject();

        long value = g22v5.getCountValue();
        // The time is a long in milliseconds since the epoch, which is how Date(long) reads it
        // below.
        long time = g22v5.getTimeOfOccurrence();
        byte flagOctet = g22v5.getFlagOctet();

        // For example, a time of 1000 gives a Date one second after the epoch.
        return new Counter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time));
    }

    /**
     * 16-bit Counter with Time of Occurrence
     */
    private static Counter v6(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation6 g22v6 = (Group22Variation6) indexed.getObject();

        int value = g22v6.getCountValue();
        long time = g22v6.getTimeOfOccurrence();
        byte flagOctet = g22v6.getFlagOctet();

        return new Counter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time));
    }

    /**
     * 32-bit Delta Counter with Time of Occurrence
     */
    private static Counter v7(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation7 g22v7 = (Group22Variation7) indexed.getObject();

        long value = g22v7.getCountValue();
        long time = g22v7.getTimeOfOccurrence();
        byte flagOctet = g22v7.getFlagOctet();

        // This matches v5 except for the trailing true, which marks the count as a delta.
        return new Counter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time), true);
    }

    /**
     * 16-bit Delta Counter with Time of Occurrence
     */
    private static Counter v8(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group22Variation8 g22v8 = (Group22Variation8) indexed.getObject();

        int value = g22v8.getCountValue();
        long time = g22v8.getTimeOfOccurrence();
        byte flagOctet = g22v8.getFlagOctet();

        // This has the same shape as v7, but with the 16-bit count held as an int.
        return new Counter(indexed.getIndex(), value, Counter.Flag.octetToFlags(flagOctet), new Date(time), true);
    }

}
