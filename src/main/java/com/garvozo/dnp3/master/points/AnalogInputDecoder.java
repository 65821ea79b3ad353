/*
 * Converts parsed object containers that carry group 30 readings into AnalogInput points, one
 * point for each indexed container whose variation it recognises. decode walks the containers in
 * order and asks getIndexedDecoder for a converter keyed on the object's variation number. It then
 * applies that converter and appends the point it builds. Each converter casts the object to the
 * matching Group30 class and copies the point index, the value and, where it reads one, the flag
 * octet. Containers of other types and unknown variations are dropped without error.
 */
package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g30.Group30Variation1;
import com.garvozo.dnp3.objects.g30.Group30Variation2;
import com.garvozo.dnp3.objects.g30.Group30Variation3;
import com.garvozo.dnp3.objects.g30.Group30Variation4;
import com.garvozo.dnp3.objects.g30.Group30Variation5;
import com.garvozo.dnp3.objects.g30.Group30Variation6;
import com.garvozo.dnp3.points.AnalogInput;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

public class AnalogInputDecoder extends PointDecoder<AnalogInput> {

    @Override
    public List<AnalogInput> decode(List<Dnp3ObjectContainer<?>> containers) {
        List<AnalogInput> analogInputs = Lists.newArrayList();

        // Output order follows input order, and an empty input list gives an empty result.
        for (Dnp3ObjectContainer<?> container : containers) {
            // Only INDEXED has a case, so every other container type falls through and adds
            // nothing.
            switch (container.getContainerType()) {
                case INDEXED:
                    // Raw cast: the object stays a generic Dnp3Object here and is narrowed later
                    // by whichever converter is chosen.
                    Indexed<Dnp3Object> indexed = (Indexed) container;
                    int variation = indexed.getObject().getVariation();
                    // An empty Optional skips the container. With containers for variation 2 at
                    // index 5 and variation 9 at index 6, the result holds a single point, for
                    // index 5.
                    getIndexedDecoder(variation).ifPresent(f -> {
                        AnalogInput input = f.apply(indexed);
                        analogInputs.add(input);
                    });
            }
        }

        return analogInputs;
    }

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, AnalogInput>> getIndexedDecoder(int variation) {
        // Variations 1 to 6 each map to the static converter of the same number. That converter's
        // cast relies on the object's class matching its variation number, or it throws
        // ClassCastException.
        switch (variation) {
            case 1:
                return Optional.of(AnalogInputDecoder::v1);
            case 2:
                return Optional.of(AnalogInputDecoder::v2);
            case 3:
                return Optional.of(AnalogInputDecoder::v3);
            case 4:
                return Optional.of(AnalogInputDecoder::v4);
            case 5:
                return Optional.of(AnalogInputDecoder::v5);
            case 6:
                return Optional.of(AnalogInputDecoder::v6);
            default:
                return Optional.empty();
        }
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "unused"})
    private static AnalogInput v1(Indexed<Dnp3Object> indexed) {
        // The int value and the flag set decoded from the octet go to the four-argument
        // constructor, with null in the Date position.
        Group30Variation1 g30v1 = (Group30Variation1) indexed.getObject();
        byte flagOctet = g30v1.getFlagOctet();
        int value = g30v1.getValue();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "unused"})
    private static AnalogInput v2(Indexed<Dnp3Object> indexed) {
        Group30Variation2 g30v2 = (Group30Variation2) indexed.getObject();
        byte flagOctet = g30v2.getFlagOctet();
        short value = g30v2.getValue();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "unused"})
    private static AnalogInput v3(Indexed<Dnp3Object> indexed) {
        // The flag octet is not read here, so the two-argument constructor gets only the index and
        // the value.
        Group30Variation3 g30v3 = (Group30Variation3) indexed.getObject();
        return new AnalogInput(indexed.getIndex(), g30v3.getValue());
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "unused"})
    private static AnalogInput v4(Indexed<Dnp3Object> indexed) {
        // Uses the same two-argument form as variation 3.
        Group30Variation4 g30v4 = (Group30Variation4) indexed.getObject();
        return new AnalogInput(indexed.getIndex(), g30v4.getValue());
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "unused"})
    private static AnalogInput v5(Indexed<Dnp3Object> indexed) {
        Group30Variation5 g30v5 = (Group30Variation5) indexed.getObject();
        byte flagOctet = g30v5.getFlagOctet();
        // The value is a float, and the flags come from the octet as in variation 1.
        float value = g30v5.getValue();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

    @SuppressWarnings({"UnnecessaryLocalVariable", "unused"})
    private static AnalogInput v6(Indexed<Dnp3Object> indexed) {
        Group30Variation6 g30v6 = (Group30Variation6) indexed.getObject();
        byte flagOctet = g30v6.getFlagOctet();
        // The value is a double, with the same flag handling and null Date as variations 1, 2 and
        // 5.
        double value = g30v6.getValue();
        return new AnalogInput(indexed.getIndex(), value, AnalogInput.Flag.octetToFlags(flagOctet), null);
    }

}
