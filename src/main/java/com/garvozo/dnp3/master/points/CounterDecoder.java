/*
 * Supplies the lookup by variation that the PointDecoder base uses for indexed group 20 objects.
 * An unknown variation yields empty, so that object adds no point. Each vN casts the object to its
 * own class, copies index and count value, and builds the flags from the object's flag octet or as
 * ONLINE alone. The fourth constructor argument, a time, is always null here, and the fifth marks
 * delta counters.
 */
package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g20.Group20Variation1;
import com.garvozo.dnp3.objects.g20.Group20Variation2;
import com.garvozo.dnp3.objects.g20.Group20Variation3;
import com.garvozo.dnp3.objects.g20.Group20Variation4;
import com.garvozo.dnp3.objects.g20.Group20Variation5;
import com.garvozo.dnp3.objects.g20.Group20Variation6;
import com.garvozo.dnp3.objects.g20.Group20Variation7;
import com.garvozo.dnp3.objects.g20.Group20Variation8;
import com.garvozo.dnp3.points.Counter;

import java.util.EnumSet;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns counter objects (group 20) into Counter points, one per indexed object whose variation is 1
 * to 8. Variations 3, 4, 7 and 8 are delta counters, and 5 to 8 have no flag octet.
 */
public class CounterDecoder extends PointDecoder<Counter> {

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, Counter>> getIndexedDecoder(int variation) {
        // Each variation maps to its own method, because each one must cast to a different object
        // class. Adding a variation needs both a case here and a new method.
        switch (variation) {
            case 1:
                return Optional.of(CounterDecoder::v1);
            case 2:
                return Optional.of(CounterDecoder::v2);
            case 3:
                return Optional.of(CounterDecoder::v3);
            case 4:
                return Optional.of(CounterDecoder::v4);
            case 5:
                return Optional.of(CounterDecoder::v5);
            case 6:
                return Optional.of(CounterDecoder::v6);
            case 7:
                return Optional.of(CounterDecoder::v7);
            case 8:
                return Optional.of(CounterDecoder::v8);
            default:
                return Optional.empty();
        }
    }

    private static Counter v1(Indexed<Dnp3Object> indexed) {
        Group20Variation1 g20v1 = (Group20Variation1) indexed.getObject();
        // Static counters carry no timestamp, so the time is null. false marks the count as not a
        // delta.
        return new Counter(indexed.getIndex(), g20v1.getCountValue(), Counter.Flag.octetToFlags(g20v1.getFlagOctet()), null, false);
    }

    private static Counter v2(Indexed<Dnp3Object> indexed) {
        Group20Variation2 g20v2 = (Group20Variation2) indexed.getObject();
        return new Counter(indexed.getIndex(), g20v2.getCountValue(), Counter.Flag.octetToFlags(g20v2.getFlagOctet()), null, false);
    }

    private static Counter v3(Indexed<Dnp3Object> indexed) {
        Group20Variation3 g20v3 = (Group20Variation3) indexed.getObject();
        // This call matches v1 except that true marks the count as a delta. For example, a
        // variation 3 object at index 5 becomes Counter(5, value, flags, null, true).
        return new Counter(indexed.getIndex(), g20v3.getCountValue(), Counter.Flag.octetToFlags(g20v3.getFlagOctet()), null, true);
    }

    private static Counter v4(Indexed<Dnp3Object> indexed) {
        Group20Variation4 g20v4 = (Group20Variation4) indexed.getObject();
        return new Counter(indexed.getIndex(), g20v4.getCountValue(), Counter.Flag.octetToFlags(g20v4.getFlagOctet()), null, true);
    }

    /**
     * Variations without a flag octet are reported ONLINE.
     */
    private static Counter v5(Indexed<Dnp3Object> indexed) {
        Group20Variation5 g20v5 = (Group20Variation5) indexed.getObject();
        // EnumSet.of builds a new set holding ONLINE alone, so no other quality bit can appear for
        // these variations.
        return new Counter(indexed.getIndex(), g20v5.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, false);
    }

    private static Counter v6(Indexed<Dnp3Object> indexed) {
        Group20Variation6 g20v6 = (Group20Variation6) indexed.getObject();
        return new Counter(indexed.getIndex(), g20v6.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, false);
    }

    private static Counter v7(Indexed<Dnp3Object> indexed) {
        Group20Variation7 g20v7 = (Group20Variation7) indexed.getObject();
        // Variations 7 and 8 combine the two cases: the flags are ONLINE only, and true marks a
        // delta count.
        return new Counter(indexed.getIndex(), g20v7.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, true);
    }

    private static Counter v8(Indexed<Dnp3Object> indexed) {
        Group20Variation8 g20v8 = (Group20Variation8) indexed.getObject();
        return new Counter(indexed.getIndex(), g20v8.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, true);
    }

}
