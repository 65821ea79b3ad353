/*
 * Turns decoded object containers for double-bit binary input events into DoubleBitBinaryInput
 * points. decode walks the containers in order and keeps only indexed ones. For each, it asks
 * getIndexedDecoder for a converter keyed by the object's variation and appends that converter's
 * result. Output order therefore follows input order, and other container types or unknown
 * variations are dropped without error. Variations 1 to 3 differ only in their time: none, an
 * absolute timestamp, or a timestamp relative to the TimeContext's absolute time.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g04.Group4Variation1;
import com.garvozo.dnp3.objects.g04.Group4Variation2;
import com.garvozo.dnp3.objects.g04.Group4Variation3;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;

import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import javax.annotation.Nonnull;

public class DoubleBitBinaryInputEventDecoder extends EventDecoder<DoubleBitBinaryInput> {

    @Override
    public List<DoubleBitBinaryInput> decode(List<Dnp3ObjectContainer<?>> containers, @Nonnull TimeContext timeContext) {
        List<DoubleBitBinaryInput> binaryInputs = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            switch (container.getContainerType()) {
                case INDEXED: {
                    // The cast assumes every INDEXED container is an Indexed; the variation read
                    // next then decides which converter casts the wrapped object further.
                    @SuppressWarnings({"unchecked", "RedundantCast"})
                    Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;

                    int variation = indexed.getObject().getVariation();

                    // An empty Optional means this decoder has no converter for the variation, so
                    // that object is skipped and the list does not grow.
                    getIndexedDecoder(variation).ifPresent(f -> {
                        DoubleBitBinaryInput input = f.apply(indexed, timeContext);
                        binaryInputs.add(input);
                    });
                }

                // Reached both for non-indexed containers and by falling out of the INDEXED case;
                // either way it only leaves the switch.
                default:
                    break;
            }
        }

        return binaryInputs;
    }

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, DoubleBitBinaryInput>> getIndexedDecoder(int variation) {
        // Variations 1, 2 and 3 map to v1, v2 and v3; any other number, including 0 or a negative
        // value, yields an empty Optional.
        switch (variation) {
            case 1:
                return Optional.of(DoubleBitBinaryInputEventDecoder::v1);

            case 2:
                return Optional.of(DoubleBitBinaryInputEventDecoder::v2);

            case 3:
                return Optional.of(DoubleBitBinaryInputEventDecoder::v3);

            default:
                return Optional.empty();
        }
    }

    /**
     * Each converter casts the wrapped object to the class for its own variation, so it must only
     * be called for that variation.
     */
    private static DoubleBitBinaryInput v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group4Variation1 g4v1 = (Group4Variation1) indexed.getObject();

        int index = indexed.getIndex();
        byte flagOctet = g4v1.getFlagOctet();
        // The single flag byte is expanded into an EnumSet by the Flag type's own mapping, shared
        // by all three variations.
        EnumSet<DoubleBitBinaryInput.Flag> flags = DoubleBitBinaryInput.Flag.octetToFlags(flagOctet);

        return new DoubleBitBinaryInput(index, flags);
    }

    private static DoubleBitBinaryInput v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group4Variation2 g4v2 = (Group4Variation2) indexed.getObject();

        int index = indexed.getIndex();
        byte flagOctet = g4v2.getFlagOctet();
        EnumSet<DoubleBitBinaryInput.Flag> flags = DoubleBitBinaryInput.Flag.octetToFlags(flagOctet);

        // The object's timestamp is handed to Date unchanged, so it is read as milliseconds since
        // the epoch.
        Date time = new Date(g4v2.getTimestamp());

        return new DoubleBitBinaryInput(index, flags, time);
    }

    private static DoubleBitBinaryInput v3(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group4Variation3 g4v3 = (Group4Variation3) indexed.getObject();

        int index = indexed.getIndex();
        byte flagOctet = g4v3.getFlagOctet();
        EnumSet<DoubleBitBinaryInput.Flag> flags = DoubleBitBinaryInput.Flag.octetToFlags(flagOctet);

        // With an absolute time of 1000 and a relative timestamp of 250 the event time is 1250; if
        // the context has no absolute time, the relative value alone (250) becomes the Date.
        Date time = new Date(
            timeContext.getAbsoluteTime().map(t -> t + g4v3.getRelativeTimestamp()).orElse((long) g4v3.getRelativeTimestamp())
        );

        return new DoubleBitBinaryInput(index, flags, time);
    }

}
