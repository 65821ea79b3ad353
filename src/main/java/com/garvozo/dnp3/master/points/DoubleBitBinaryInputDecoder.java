package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.Packed;
import com.garvozo.dnp3.objects.g03.Group3Variation1;
import com.garvozo.dnp3.objects.g03.Group3Variation2;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns double-bit binary input objects (group 3) into DoubleBitBinaryInput points: packed states
 * from variation 1, or one point per indexed variation 2 object.
 */
public class DoubleBitBinaryInputDecoder extends PointDecoder<DoubleBitBinaryInput> {

    @Override
    public List<DoubleBitBinaryInput> decode(List<Dnp3ObjectContainer<?>> containers) {
        // Indexed variation 2 objects are decoded by the parent. Variation 1 arrives as one Packed
        // container of raw octets, four points to an octet from its start index, lowest bits first.
        List<DoubleBitBinaryInput> binaryInputs = super.decode(containers);

        for (Dnp3ObjectContainer<?> container : containers) {
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.PACKED) {
                Packed<?> packed = (Packed<?>) container;
                // Every PACKED container is cast to Group3Variation1, so a packed object of
                // another class throws ClassCastException here.
                byte[] octets = ((Group3Variation1) packed.getObject()).getStates();
                // The count comes from the index range, not from the octet array length. For
                // example, start 10 and stop 13 give 4 points, all in one octet.
                int pointCount = packed.getStopIndex() - packed.getStartIndex() + 1;
                for (int i = 0; i < pointCount; i++) {
                    // Point i sits in octet i / 4 at bit offset (i % 4) * 2, so i = 5 reads bits 2
                    // and 3 of octet 1. The mask keeps only those two bits, which also removes
                    // sign bits that a negative byte carries through the shift.
                    int state = (octets[i / 4] >> ((i % 4) * 2)) & 0x03;
                    binaryInputs.add(v1(packed.getStartIndex() + i, state));
                }
            }
        }

        return binaryInputs;
    }

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, DoubleBitBinaryInput>> getIndexedDecoder(int variation) {
        switch (variation) {
            case 2:
                return Optional.of(DoubleBitBinaryInputDecoder::v2);
            default:
                return Optional.empty();
        }
    }

    /**
     * Packed points carry no flag octet, so the two state bits alone are reported, as ONLINE.
     */
    private static DoubleBitBinaryInput v1(int index, int state) {
        // The two state bits go into bits 6 and 7, above ONLINE in bit 0. For example, state 2
        // gives 0x81 and state 3 gives 0xC1.
        byte flagOctet = (byte) (0x01 | (state << 6));
        return new DoubleBitBinaryInput(index, DoubleBitBinaryInput.Flag.octetToFlags(flagOctet));
    }

    private static DoubleBitBinaryInput v2(Indexed<Dnp3Object> indexed) {
        Group3Variation2 g3v2 = (Group3Variation2) indexed.getObject();
        return new DoubleBitBinaryInput(indexed.getIndex(), DoubleBitBinaryInput.Flag.octetToFlags(g3v2.getFlagOctet()));
    }

}
