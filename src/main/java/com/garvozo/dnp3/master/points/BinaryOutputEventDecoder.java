/*
 * Supplies the per-variation lookup that EventDecoder.decode calls for each INDEXED container in a
 * group 11 header. Variation 1 maps to a point with flags only, and variation 2 adds a timestamp.
 * Any other variation yields empty, so those objects are dropped from the result.
 */
package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g11.Group11Variation1;
import com.garvozo.dnp3.objects.g11.Group11Variation2;
import com.garvozo.dnp3.points.BinaryOutput;

import java.util.Date;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Decodes Group 11 binary output event objects into points, one per indexed object of a known
 * variation.
 */
public class BinaryOutputEventDecoder extends EventDecoder<BinaryOutput> {

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, BinaryOutput>> getIndexedDecoder(int variation) {
        switch (variation) {
            case 1:
                return Optional.of(BinaryOutputEventDecoder::v1);

            case 2:
                return Optional.of(BinaryOutputEventDecoder::v2);

            default:
                return Optional.empty();
        }
    }

    /**
     * The time context goes unused, and no time is attached to the point.
     */
    private static BinaryOutput v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group11Variation1 g11v1 = (Group11Variation1) indexed.getObject();
        return new BinaryOutput(indexed.getIndex(), BinaryOutput.Flag.octetToFlags(g11v1.getFlagOctet()));
    }

    private static BinaryOutput v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group11Variation2 g11v2 = (Group11Variation2) indexed.getObject();
        // The object's time of occurrence is passed to Date(long) as it is, which reads it as
        // milliseconds since the epoch. The time context is not consulted.
        Date time = new Date(g11v2.getTimeOfOccurrence());
        return new BinaryOutput(indexed.getIndex(), BinaryOutput.Flag.octetToFlags(g11v2.getFlagOctet()), time);
    }

}
