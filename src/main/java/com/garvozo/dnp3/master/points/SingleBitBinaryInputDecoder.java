package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.Packed;
import com.garvozo.dnp3.objects.g01.Group1Variation1;
import com.garvozo.dnp3.objects.g01.Group1Variation2;
import com.garvozo.dnp3.points.SingleBitBinaryInput;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns binary input objects (group 1) into SingleBitBinaryInput points: packed states from
 * variation 1, or one point per indexed variation 2 object.
 */
public class SingleBitBinaryInputDecoder extends PointDecoder<SingleBitBinaryInput> {

    @Override
    public List<SingleBitBinaryInput> decode(List<Dnp3ObjectContainer<?>> containers) {
        // Indexed variation 2 objects are decoded by the parent. Variation 1 arrives as one Packed
        // container whose states run from its start index.
        List<SingleBitBinaryInput> binaryInputs = super.decode(containers);

        // Packed points are appended after all indexed ones, so output order differs from
        // container order when both kinds are present.
        for (Dnp3ObjectContainer<?> container : containers) {
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.PACKED) {
                Packed<?> packed = (Packed<?>) container;
                // Every packed container is cast to Group1Variation1; a packed object of any other
                // class throws ClassCastException.
                boolean[] states = ((Group1Variation1) packed.getObject()).getStates();
                for (int i = 0; i < states.length; i++) {
                    // States are numbered from the start index: a start of 10 with three states
                    // gives points 10, 11 and 12.
                    binaryInputs.add(v1(packed.getStartIndex() + i, states[i]));
                }
            }
        }

        return binaryInputs;
    }

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, SingleBitBinaryInput>> getIndexedDecoder(int variation) {
        switch (variation) {
            case 2:
                return Optional.of(SingleBitBinaryInputDecoder::v2);
            default:
                return Optional.empty();
        }
    }

    /**
     * Packed points carry no flag octet, so the state bit alone is reported, as ONLINE.
     */
    private static SingleBitBinaryInput v1(int index, boolean state) {
        // In the DNP3 flag octet 0x01 is the ONLINE bit and 0x80 the state bit, so a true state
        // gives 0x81.
        byte flagOctet = (byte) (state ? 0x81 : 0x01);
        return new SingleBitBinaryInput(index, SingleBitBinaryInput.Flag.octetToFlags(flagOctet));
    }

    private static SingleBitBinaryInput v2(Indexed<Dnp3Object> indexed) {
        Group1Variation2 g1v2 = (Group1Variation2) indexed.getObject();
        return new SingleBitBinaryInput(indexed.getIndex(), SingleBitBinaryInput.Flag.octetToFlags(g1v2.getFlagOctet()));
    }

}
