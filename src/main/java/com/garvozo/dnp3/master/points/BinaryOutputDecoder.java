package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.Packed;
import com.garvozo.dnp3.objects.g10.Group10Variation1;
import com.garvozo.dnp3.objects.g10.Group10Variation2;
import com.garvozo.dnp3.points.BinaryOutput;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns binary output status objects (group 10) into BinaryOutput points: packed states from
 * variation 1, or one point per indexed variation 2 object.
 */
public class BinaryOutputDecoder extends PointDecoder<BinaryOutput> {

    /**
     * All indexed points come before all packed points in the result, so when both kinds are
     * present the output does not follow container order.
     */
    @Override
    public List<BinaryOutput> decode(List<Dnp3ObjectContainer<?>> containers) {
        // Indexed variation 2 objects are decoded by the parent. Variation 1 arrives as one Packed
        // container whose states run from its start index.
        List<BinaryOutput> binaryOutputs = super.decode(containers);

        for (Dnp3ObjectContainer<?> container : containers) {
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.PACKED) {
                Packed<?> packed = (Packed<?>) container;
                // Every PACKED container is cast to Group10Variation1, so a packed object of
                // another class throws ClassCastException here.
                boolean[] states = ((Group10Variation1) packed.getObject()).getStates();
                for (int i = 0; i < states.length; i++) {
                    // The index is the start index plus the position. For example, start 5 with
                    // three states gives indexes 5, 6 and 7.
                    binaryOutputs.add(v1(packed.getStartIndex() + i, states[i]));
                }
            }
        }

        return binaryOutputs;
    }

    /**
     * Only variation 2 is decoded per index. Variation 1 comes through the Packed branch of
     * decode, so it gets an empty Optional here.
     */
    @Override
    protected Optional<Function<Indexed<Dnp3Object>, BinaryOutput>> getIndexedDecoder(int variation) {
        switch (variation) {
            case 2:
                return Optional.of(BinaryOutputDecoder::v2);
            default:
                return Optional.empty();
        }
    }

    /**
     * Packed points carry no flag octet, so the state bit alone is reported, as ONLINE.
     */
    private static BinaryOutput v1(int index, boolean state) {
        // A true state gives 0x81 and a false state gives 0x01. Bit 0 is ONLINE and bit 7 carries
        // the output state.
        byte flagOctet = (byte) (state ? 0x81 : 0x01);
        return new BinaryOutput(index, BinaryOutput.Flag.octetToFlags(flagOctet));
    }

    private static BinaryOutput v2(Indexed<Dnp3Object> indexed) {
        Group10Variation2 g10v2 = (Group10Variation2) indexed.getObject();
        return new BinaryOutput(indexed.getIndex(), BinaryOutput.Flag.octetToFlags(g10v2.getFlagOctet()));
    }

}
