/*
 * Converts parsed group 32 event objects into AnalogInput points, keeping the time of occurrence
 * for the variations that carry one. decode walks the containers in order, picks a two-argument
 * converter by variation number through getIndexedDecoder, and applies it to each indexed
 * container together with the TimeContext the caller passes in. Variations 1, 2, 5 and 6 yield
 * points with flags and a null Date. Variations 3, 4, 7 and 8 also turn their time of occurrence
 * into a Date. Non-indexed containers and variations outside 1 to 8 are skipped.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g32.Group32Variation1;
import com.garvozo.dnp3.objects.g32.Group32Variation2;
import com.garvozo.dnp3.objects.g32.Group32Variation3;
import com.garvozo.dnp3.objects.g32.Group32Variation4;
import com.garvozo.dnp3.objects.g32.Group32Variation5;
import com.garvozo.dnp3.objects.g32.Group32Variation6;
import com.garvozo.dnp3.objects.g32.Group32Variation7;
import com.garvozo.dnp3.objects.g32.Group32Variation8;
import com.garvozo.dnp3.points.AnalogInput;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import org.jspecify.annotations.NonNull;

public class AnalogInputEventDecoder extends EventDecoder<AnalogInput> {

    @Override
    public List<AnalogInput> decode(List<Dnp3ObjectContainer<?>> containers, @NonNull TimeContext timeContext) {
        // Filled in input order, and it stays empty when containers is empty or nothing matches.
        List<AnalogInput> inputs = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            // Only INDEXED containers are decoded, and any other type adds nothing to the result.
            switch (container.getContainerType()) {
                case INDEXED:
                    // Raw cast: the converter chosen below does the narrowing to the concrete
                    // Group32 class.
                    Indexed<Dnp3Object> indexed = (Indexed) container;
                    int variation = indexed.getObject().getVariation();
                    // The same TimeContext instance goes to every converter call in this pass.
                    getIndexedDecoder(variation).ifPresent(f -> {
                        AnalogInput input = f.apply(indexed, timeContext);
                        inputs.add(input);
                    });
            }
        }

        return inputs;
    }

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, AnalogInput>> getIndexedDecoder(int variation) {
        // Each case returns the static method of the same number. A container whose variation is 9
        // returns empty and is dropped in decode.
        switch (variation) {
            case 1:
                return Optional.of(AnalogInputEventDecoder::v1);
            case 2:
                return Optional.of(AnalogInputEventDecoder::v2);
            case 3:
                return Optional.of(AnalogInputEventDecoder::v3);
            case 4:
                return Optional.of(AnalogInputEventDecoder::v4);
            case 5:
                return Optional.of(AnalogInputEventDecoder::v5);
            case 6:
                return Optional.of(AnalogInputEventDecoder::v6);
            case 7:
                return Optional.of(AnalogInputEventDecoder::v7);
            case 8:
                return Optional.of(AnalogInputEventDecoder::v8);
            default:
                return Optional.empty();
        }
    }


    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v1(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        // The cast relies on the object's class matching its variation number, or it throws
        // ClassCastException.
        Group32Variation1 g32v1 = (Group32Variation1) indexed.getObject();
        byte flagOctet = g32v1.getFlagOctet();
        int value = g32v1.getValue();
        // This variation has no time field, so null goes in the Date position.
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v2(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group32Variation2 g32v2 = (Group32Variation2) indexed.getObject();
        byte flagOctet = g32v2.getFlagOctet();
        // Same as variation 1 but with a short value, so the point has flags and no time.
        short value = g32v2.getValue();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v3(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group32Variation3 g32v3 = (Group32Variation3) indexed.getObject();
        byte flagOctet = g32v3.getFlagOctet();
        int value = g32v3.getValue();
        // The long time of occurrence is read next to the value and the flags.
        long time = g32v3.getTimeOfOccurrence();
        // Date(long) reads its argument as milliseconds since the epoch, so a time of 0 gives the
        // epoch itself and 1000 gives one second after it.
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v4(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group32Variation4 g32v4 = (Group32Variation4) indexed.getObject();
        byte flagOctet = g32v4.getFlagOctet();
        // Short value with a timestamp, built the same way as variation 3.
        short value = g32v4.getValue();
        long time = g32v4.getTimeOfOccurrence();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v5(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group32Variation5 g32v5 = (Group32Variation5) indexed.getObject();
        byte flagOctet = g32v5.getFlagOctet();
        // Float value with flags and no time, matching variation 1's null Date.
        float value = g32v5.getValue();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v6(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group32Variation6 g32v6 = (Group32Variation6) indexed.getObject();
        byte flagOctet = g32v6.getFlagOctet();
        // Double value with flags and no time.
        double value = g32v6.getValue();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v7(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group32Variation7 g32v7 = (Group32Variation7) indexed.getObject();
        byte flagOctet = g32v7.getFlagOctet();
        // Float value, with the time of occurrence turned into a Date as in variation 3.
        float value = g32v7.getValue();
        long time = g32v7.getTimeOfOccurrence();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogInput v8(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group32Variation8 g32v8 = (Group32Variation8) indexed.getObject();
        byte flagOctet = g32v8.getFlagOctet();
        // Double value with flags and a Date from the time of occurrence, built the same way as
        // variation 7.
        double value = g32v8.getValue();
        long time = g32v8.getTimeOfOccurrence();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), new Date(time));
    }

}
