package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g11.Group11Variation1;
import com.garvozo.dnp3.objects.g11.Group11Variation2;
import com.garvozo.dnp3.points.BinaryOutput;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Decodes Group 11 binary output event objects into points, one per indexed object of a known
 * variation.
 */
public class BinaryOutputEventDecoder extends EventDecoder<BinaryOutput> {

    @Override
    public List<BinaryOutput> decode(List<Dnp3ObjectContainer<?>> containers, TimeContext timeContext) {
        List<BinaryOutput> binaryOutputs = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            // Only indexed containers are decoded; unknown variations are skipped.
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.INDEXED) {
                Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;
                int variation = indexed.getObject().getVariation();
                getIndexedDecoder(variation).ifPresent(f -> binaryOutputs.add(f.apply(indexed, timeContext)));
            }
        }

        return binaryOutputs;
    }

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
     * Variation 1 carries flags only, so the point has no timestamp.
     */
    private static BinaryOutput v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group11Variation1 g11v1 = (Group11Variation1) indexed.getObject();
        return new BinaryOutput(indexed.getIndex(), BinaryOutput.Flag.octetToFlags(g11v1.getFlagOctet()));
    }

    private static BinaryOutput v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group11Variation2 g11v2 = (Group11Variation2) indexed.getObject();
        Date time = new Date(g11v2.getTimeOfOccurrence());
        return new BinaryOutput(indexed.getIndex(), BinaryOutput.Flag.octetToFlags(g11v2.getFlagOctet()), time);
    }

}
