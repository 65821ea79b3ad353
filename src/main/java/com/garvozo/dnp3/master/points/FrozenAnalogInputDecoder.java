/*
 * Supplies the lookup by variation that the PointDecoder base uses for indexed group 31 objects,
 * and covers variations 1 to 8. An unknown variation returns empty, so that object adds no point.
 * Flags for variations 1 to 4, 7 and 8 are decoded with AnalogInput.Flag, the same flag set that
 * plain analog inputs use. Variations 3 and 4 attach the object's time of freeze, the other
 * flagged variations pass null as the time, and 5 and 6 use the two-argument constructor.
 */
package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g31.Group31Variation1;
import com.garvozo.dnp3.objects.g31.Group31Variation2;
import com.garvozo.dnp3.objects.g31.Group31Variation3;
import com.garvozo.dnp3.objects.g31.Group31Variation4;
import com.garvozo.dnp3.objects.g31.Group31Variation5;
import com.garvozo.dnp3.objects.g31.Group31Variation6;
import com.garvozo.dnp3.objects.g31.Group31Variation7;
import com.garvozo.dnp3.objects.g31.Group31Variation8;
import com.garvozo.dnp3.points.AnalogInput;
import com.garvozo.dnp3.points.FrozenAnalogInput;

import java.util.Date;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns frozen analog input objects (group 31) into FrozenAnalogInput points, one per indexed
 * object whose variation is 1 to 8. Variations 3 and 4 carry a time of freeze.
 */
public class FrozenAnalogInputDecoder extends PointDecoder<FrozenAnalogInput> {

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, FrozenAnalogInput>> getIndexedDecoder(int variation) {
        // Each case binds a separate method because each variation casts to its own object class.
        // A new variation needs a case here as well as its method.
        switch (variation) {
            case 1:
                return Optional.of(FrozenAnalogInputDecoder::v1);
            case 2:
                return Optional.of(FrozenAnalogInputDecoder::v2);
            case 3:
                return Optional.of(FrozenAnalogInputDecoder::v3);
            case 4:
                return Optional.of(FrozenAnalogInputDecoder::v4);
            case 5:
                return Optional.of(FrozenAnalogInputDecoder::v5);
            case 6:
                return Optional.of(FrozenAnalogInputDecoder::v6);
            case 7:
                return Optional.of(FrozenAnalogInputDecoder::v7);
            case 8:
                return Optional.of(FrozenAnalogInputDecoder::v8);
            default:
                return Optional.empty();
        }
    }

    private static FrozenAnalogInput v1(Indexed<Dnp3Object> indexed) {
        Group31Variation1 g31v1 = (Group31Variation1) indexed.getObject();
        // No time is recorded for variation 1, so the time argument is null.
        return new FrozenAnalogInput(indexed.getIndex(), g31v1.getFrozenValue(), AnalogInput.Flag.octetToFlags(g31v1.getFlagOctet()), null);
    }

    private static FrozenAnalogInput v2(Indexed<Dnp3Object> indexed) {
        Group31Variation2 g31v2 = (Group31Variation2) indexed.getObject();
        return new FrozenAnalogInput(indexed.getIndex(), g31v2.getFrozenValue(), AnalogInput.Flag.octetToFlags(g31v2.getFlagOctet()), null);
    }

    private static FrozenAnalogInput v3(Indexed<Dnp3Object> indexed) {
        Group31Variation3 g31v3 = (Group31Variation3) indexed.getObject();
        // The time of freeze goes through Date(long), which reads it as milliseconds since the
        // epoch. For example, a value of 0 gives the epoch itself.
        return new FrozenAnalogInput(indexed.getIndex(), g31v3.getFrozenValue(), AnalogInput.Flag.octetToFlags(g31v3.getFlagOctet()), new Date(g31v3.getTimeOfFreeze()));
    }

    private static FrozenAnalogInput v4(Indexed<Dnp3Object> indexed) {
        Group31Variation4 g31v4 = (Group31Variation4) indexed.getObject();
        // This matches v3 but reads a Group31Variation4 object.
        return new FrozenAnalogInput(indexed.getIndex(), g31v4.getFrozenValue(), AnalogInput.Flag.octetToFlags(g31v4.getFlagOctet()), new Date(g31v4.getTimeOfFreeze()));
    }

    /**
     * Variations 5 and 6 have no flag octet, so the two-argument constructor reports them ONLINE.
     */
    private static FrozenAnalogInput v5(Indexed<Dnp3Object> indexed) {
        Group31Variation5 g31v5 = (Group31Variation5) indexed.getObject();
        // No flag octet is read here, so the ONLINE state comes from the constructor and not from
        // the outstation's data.
        return new FrozenAnalogInput(indexed.getIndex(), g31v5.getFrozenValue());
    }

    private static FrozenAnalogInput v6(Indexed<Dnp3Object> indexed) {
        Group31Variation6 g31v6 = (Group31Variation6) indexed.getObject();
        return new FrozenAnalogInput(indexed.getIndex(), g31v6.getFrozenValue());
    }

    private static FrozenAnalogInput v7(Indexed<Dnp3Object> indexed) {
        Group31Variation7 g31v7 = (Group31Variation7) indexed.getObject();
        // Variations 7 and 8 have flags but no time, just like 1 and 2, and differ only in the
        // object class they cast to.
        return new FrozenAnalogInput(indexed.getIndex(), g31v7.getFrozenValue(), AnalogInput.Flag.octetToFlags(g31v7.getFlagOctet()), null);
    }

    private static FrozenAnalogInput v8(Indexed<Dnp3Object> indexed) {
        Group31Variation8 g31v8 = (Group31Variation8) indexed.getObject();
        return new FrozenAnalogInput(indexed.getIndex(), g31v8.getFrozenValue(), AnalogInput.Flag.octetToFlags(g31v8.getFlagOctet()), null);
    }

}
