/*
 * Supplies the lookup by variation that the PointDecoder base uses for indexed group 21 objects,
 * and covers variations 1 to 12. An unknown variation yields empty, so that object adds no point.
 * Each vN builds a FrozenCounter from the index, the count value, the flags, a time and a delta
 * marker. Flags come from the object's octet through Counter.Flag for 1 to 8, and are ONLINE alone
 * for 9 to 12. Variations 5 to 8 attach a Date taken from the object's time, while all the others
 * pass null.
 */
package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g21.Group21Variation1;
import com.garvozo.dnp3.objects.g21.Group21Variation2;
import com.garvozo.dnp3.objects.g21.Group21Variation3;
import com.garvozo.dnp3.objects.g21.Group21Variation4;
import com.garvozo.dnp3.objects.g21.Group21Variation5;
import com.garvozo.dnp3.objects.g21.Group21Variation6;
import com.garvozo.dnp3.objects.g21.Group21Variation7;
import com.garvozo.dnp3.objects.g21.Group21Variation8;
import com.garvozo.dnp3.objects.g21.Group21Variation9;
import com.garvozo.dnp3.objects.g21.Group21Variation10;
import com.garvozo.dnp3.objects.g21.Group21Variation11;
import com.garvozo.dnp3.objects.g21.Group21Variation12;
import com.garvozo.dnp3.points.Counter;
import com.garvozo.dnp3.points.FrozenCounter;

import java.util.Date;
import java.util.EnumSet;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns frozen counter objects (group 21) into FrozenCounter points, one per indexed object whose
 * variation is 1 to 12. Variations 3, 4, 7, 8, 11 and 12 are delta counters, 5 to 8 carry a time
 * of freeze, and 9 to 12 have no flag octet.
 */
public class FrozenCounterDecoder extends PointDecoder<FrozenCounter> {

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, FrozenCounter>> getIndexedDecoder(int variation) {
        // Twelve cases, each bound to its own method, because each variation casts to its own
        // Group21 class. Adding a variation needs both a case and a method.
        switch (variation) {
            case 1:
                return Optional.of(FrozenCounterDecoder::v1);
            case 2:
                return Optional.of(FrozenCounterDecoder::v2);
            case 3:
                return Optional.of(FrozenCounterDecoder::v3);
            case 4:
                return Optional.of(FrozenCounterDecoder::v4);
            case 5:
                return Optional.of(FrozenCounterDecoder::v5);
            case 6:
                return Optional.of(FrozenCounterDecoder::v6);
            case 7:
                return Optional.of(FrozenCounterDecoder::v7);
            case 8:
                return Optional.of(FrozenCounterDecoder::v8);
            case 9:
                return Optional.of(FrozenCounterDecoder::v9);
            case 10:
                return Optional.of(FrozenCounterDecoder::v10);
            case 11:
                return Optional.of(FrozenCounterDecoder::v11);
            case 12:
                return Optional.of(FrozenCounterDecoder::v12);
            default:
                return Optional.empty();
        }
    }

    private static FrozenCounter v1(Indexed<Dnp3Object> indexed) {
        Group21Variation1 g21v1 = (Group21Variation1) indexed.getObject();
        // Frozen counters reuse Counter.Flag to decode their flag octet. The time is null and
        // false marks the count as not a delta.
        return new FrozenCounter(indexed.getIndex(), g21v1.getCountValue(), Counter.Flag.octetToFlags(g21v1.getFlagOctet()), null, false);
    }

    private static FrozenCounter v2(Indexed<Dnp3Object> indexed) {
        Group21Variation2 g21v2 = (Group21Variation2) indexed.getObject();
        return new FrozenCounter(indexed.getIndex(), g21v2.getCountValue(), Counter.Flag.octetToFlags(g21v2.getFlagOctet()), null, false);
    }

    private static FrozenCounter v3(Indexed<Dnp3Object> indexed) {
        Group21Variation3 g21v3 = (Group21Variation3) indexed.getObject();
        // true marks a delta count. Otherwise this matches v1.
        return new FrozenCounter(indexed.getIndex(), g21v3.getCountValue(), Counter.Flag.octetToFlags(g21v3.getFlagOctet()), null, true);
    }

    private static FrozenCounter v4(Indexed<Dnp3Object> indexed) {
        Group21Variation4 g21v4 = (Group21Variation4) indexed.getObject();
        return new FrozenCounter(indexed.getIndex(), g21v4.getCountValue(), Counter.Flag.octetToFlags(g21v4.getFlagOctet()), null, true);
    }

    private static FrozenCounter v5(Indexed<Dnp3Object> indexed) {
        Group21Variation5 g21v5 = (Group21Variation5) indexed.getObject();
        // getTimeOfOccurrence is passed to Date(long) as milliseconds since the epoch. For
        // example, 60000 gives one minute after the epoch.
        return new FrozenCounter(indexed.getIndex(), g21v5.getCountValue(), Counter.Flag.octetToFlags(g21v5.getFlagOctet()), new Date(g21v5.getTimeOfOccurrence()), false);
    }

    private static FrozenCounter v6(Indexed<Dnp3Object> indexed) {
        Group21Variation6 g21v6 = (Group21Variation6) indexed.getObject();
        return new FrozenCounter(indexed.getIndex(), g21v6.getCountValue(), Counter.Flag.octetToFlags(g21v6.getFlagOctet()), new Date(g21v6.getTimeOfOccurrence()), false);
    }

    private static FrozenCounter v7(Indexed<Dnp3Object> indexed) {
        Group21Variation7 g21v7 = (Group21Variation7) indexed.getObject();
        // Variation 7 combines both features: flags from the octet, a Date from the object's time,
        // and true for a delta count. For example, index 2 becomes FrozenCounter(2, value, flags,
        // Date, true).
        return new FrozenCounter(indexed.getIndex(), g21v7.getCountValue(), Counter.Flag.octetToFlags(g21v7.getFlagOctet()), new Date(g21v7.getTimeOfOccurrence()), true);
    }

    private static FrozenCounter v8(Indexed<Dnp3Object> indexed) {
        Group21Variation8 g21v8 = (Group21Variation8) indexed.getObject();
        // This has the same shape as v7 but reads a Group21Variation8 object.
        return new FrozenCounter(indexed.getIndex(), g21v8.getCountValue(), Counter.Flag.octetToFlags(g21v8.getFlagOctet()), new Date(g21v8.getTimeOfOccurrence()), true);
    }

    /**
     * Variations without a flag octet are reported ONLINE.
     */
    private static FrozenCounter v9(Indexed<Dnp3Object> indexed) {
        Group21Variation9 g21v9 = (Group21Variation9) indexed.getObject();
        // EnumSet.of builds a new set holding ONLINE alone, and the time is null because these
        // variations carry none.
        return new FrozenCounter(indexed.getIndex(), g21v9.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, false);
    }

    private static FrozenCounter v10(Indexed<Dnp3Object> indexed) {
        Group21Variation10 g21v10 = (Group21Variation10) indexed.getObject();
        return new FrozenCounter(indexed.getIndex(), g21v10.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, false);
    }

    private static FrozenCounter v11(Indexed<Dnp3Object> indexed) {
        Group21Variation11 g21v11 = (Group21Variation11) indexed.getObject();
        // Variations 11 and 12 are delta counts with no flags and no time, so only the trailing
        // true differs from v9 and v10.
        return new FrozenCounter(indexed.getIndex(), g21v11.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, true);
    }

    private static FrozenCounter v12(Indexed<Dnp3Object> indexed) {
        Group21Variation12 g21v12 = (Group21Variation12) indexed.getObject();
        // This has the same shape as v11 but reads a Group21Variation12 object.
        return new FrozenCounter(indexed.getIndex(), g21v12.getCountValue(), EnumSet.of(Counter.Flag.ONLINE), null, true);
    }

}
