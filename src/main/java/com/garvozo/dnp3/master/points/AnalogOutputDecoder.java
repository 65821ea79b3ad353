/*
 * Converts parsed group 40 objects into AnalogOutput points, one for each indexed container whose
 * variation is between 1 and 4. decode walks the containers in order, asks getIndexedDecoder for
 * the converter matching the object's variation number, and appends the converter's result. Every
 * converter here reads the flag octet and the value and passes null for the time.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g40.Group40Variation1;
import com.garvozo.dnp3.objects.g40.Group40Variation2;
import com.garvozo.dnp3.objects.g40.Group40Variation3;
import com.garvozo.dnp3.objects.g40.Group40Variation4;
import com.garvozo.dnp3.points.AnalogOutput;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class AnalogOutputDecoder extends PointDecoder<AnalogOutput> {

    @Override
    public List<AnalogOutput> decode(List<Dnp3ObjectContainer<?>> containers) {
        List<AnalogOutput> analogOutputs = Lists.newArrayList();

        // Result order follows input order, and an empty input list gives an empty result.
        for (Dnp3ObjectContainer<?> container : containers) {
            // Containers other than INDEXED fall through the switch and are ignored.
            switch (container.getContainerType()) {
                case INDEXED:
                    // Raw cast: the generic object is narrowed to a Group40 class only inside the
                    // chosen converter.
                    Indexed<Dnp3Object> indexed = (Indexed) container;
                    int variation = indexed.getObject().getVariation();
                    // Unknown variations give an empty Optional, so those containers vanish from
                    // the output and no error is raised.
                    getIndexedDecoder(variation).ifPresent(f -> {
                        AnalogOutput output = f.apply(indexed);
                        analogOutputs.add(output);
                    });
            }
        }

        return analogOutputs;
    }

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, AnalogOutput>> getIndexedDecoder(int variation) {
        // Variations 1 to 4 map to converters of the same number. For example, variation 3 selects
        // v3, which casts to Group40Variation3.
        switch (variation) {
            case 1:
                return Optional.of(AnalogOutputDecoder::v1);
            case 2:
                return Optional.of(AnalogOutputDecoder::v2);
            case 3:
                return Optional.of(AnalogOutputDecoder::v3);
            case 4:
                return Optional.of(AnalogOutputDecoder::v4);
            default:
                return Optional.empty();
        }
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v1(Indexed<Dnp3Object> indexed) {
        // The cast assumes the object's class matches the variation number used for dispatch, or
        // it throws ClassCastException.
        Group40Variation1 g40v1 = (Group40Variation1) indexed.getObject();
        byte flagOctet = g40v1.getFlagOctet();
        int value = g40v1.getValue();
        // The flag octet becomes an AnalogOutput flag set, and null fills the Date position
        // because this object carries no time.
        return new AnalogOutput(indexed.getIndex(), value, AnalogOutput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v2(Indexed<Dnp3Object> indexed) {
        Group40Variation2 g40v2 = (Group40Variation2) indexed.getObject();
        byte flagOctet = g40v2.getFlagOctet();
        // Short value, otherwise built the same as variation 1.
        short value = g40v2.getValue();
        return new AnalogOutput(indexed.getIndex(), value, AnalogOutput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v3(Indexed<Dnp3Object> indexed) {
        Group40Variation3 g40v3 = (Group40Variation3) indexed.getObject();
        byte flagOctet = g40v3.getFlagOctet();
        // Float value with the same flag decoding and null time.
        float value = g40v3.getValue();
        return new AnalogOutput(indexed.getIndex(), value, AnalogOutput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"unused", "UnnecessaryLocalVariable"})
    private static AnalogOutput v4(Indexed<Dnp3Object> indexed) {
        Group40Variation4 g40v4 = (Group40Variation4) indexed.getObject();
        byte flagOctet = g40v4.getFlagOctet();
        // Double value with the same flag decoding and null time.
        double value = g40v4.getValue();
        return new AnalogOutput(indexed.getIndex(), value, AnalogOutput.Flag.octetToFlags(flagOctet), null);
    }

}
