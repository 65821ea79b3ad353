/*
 * Turns indexed containers of group 2 objects into SingleBitBinaryInput points, keeping input
 * order. decode walks the containers and looks up a per-variation function through
 * getIndexedDecoder. It applies that function to each object and collects the results. Variation 1
 * yields flags only, variation 2 adds an absolute time, and variation 3 adds a relative time
 * offset by the TimeContext's absolute time when one is present. Unknown variations are dropped
 * without error.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g02.Group2Variation1;
import com.garvozo.dnp3.objects.g02.Group2Variation2;
import com.garvozo.dnp3.objects.g02.Group2Variation3;
import com.garvozo.dnp3.points.SingleBitBinaryInput;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

public class SingleBitBinaryInputEventDecoder extends EventDecoder<SingleBitBinaryInput> {

    @Override
    public List<SingleBitBinaryInput> decode(List<Dnp3ObjectContainer<?>> containers, TimeContext timeContext) {
        List<SingleBitBinaryInput> binaryInputs = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            // Only INDEXED containers are read; objects in any other container type produce no
            // points.
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.INDEXED) {
                // Unchecked cast that relies on every INDEXED container being an Indexed instance.
                Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;
                int variation = indexed.getObject().getVariation();

                // An empty Optional means the variation is unsupported, so that object is skipped
                // silently instead of failing the whole decode.
                getIndexedDecoder(variation).ifPresent(f -> {
                    SingleBitBinaryInput input = f.apply(indexed, timeContext);
                    binaryInputs.add(input);
                });
            }
        }

        return binaryInputs;
    }

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, SingleBitBinaryInput>> getIndexedDecoder(int variation) {
        switch (variation) {
            case 1:
                return Optional.of(SingleBitBinaryInputEventDecoder::v1);

            case 2:
                return Optional.of(SingleBitBinaryInputEventDecoder::v2);

            case 3:
                return Optional.of(SingleBitBinaryInputEventDecoder::v3);

            default:
                return Optional.empty();
        }
    }

    private static SingleBitBinaryInput v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        // The cast holds only because getIndexedDecoder chose v1 from the object's own variation;
        // a mismatched object would throw ClassCastException.
        Group2Variation1 g2v1 = (Group2Variation1) indexed.getObject();
        int index = indexed.getIndex();

        // Flags come from the object's flag octet, decoded the same way for all three variations.
        EnumSet<SingleBitBinaryInput.Flag> flags = SingleBitBinaryInput.Flag.octetToFlags(g2v1.getFlagOctet());

        return new SingleBitBinaryInput(index, flags);
    }

    private static SingleBitBinaryInput v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group2Variation2 g2v2 = (Group2Variation2) indexed.getObject();
        int index = indexed.getIndex();

        // The time of occurrence is passed straight to Date, so it is read as epoch milliseconds.
        Date time = new Date(g2v2.getTimeOfOccurrence());
        EnumSet<SingleBitBinaryInput.Flag> flags = SingleBitBinaryInput.Flag.octetToFlags(g2v2.getFlagOctet());

        return new SingleBitBinaryInput(index, flags, time);
    }

    /**
     * Example: with an absolute time of 1000 ms and a relative time of 250, the point gets
     * Date(1250); with no absolute time it gets Date(250) from the relative value alone.
     */
    private static SingleBitBinaryInput v3(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group2Variation3 g2v3 = (Group2Variation3) indexed.getObject();
        int index = indexed.getIndex();

        // Relative time is offset from the common time-of-occurrence, when one is known
        Date time = new Date(timeContext.getAbsoluteTime()
            .map(t -> t + g2v3.getRelativeTime())
            .orElse((long) g2v3.getRelativeTime()));

        EnumSet<SingleBitBinaryInput.Flag> flags = SingleBitBinaryInput.Flag.octetToFlags(g2v3.getFlagOctet());

        return new SingleBitBinaryInput(index, flags, time);
    }

}
