package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g110.Group110VariationN;
import com.garvozo.dnp3.points.OctetString;

import java.util.Optional;
import java.util.function.Function;

/**
 * Turns octet string objects (group 110) into OctetString points, one per indexed object; the
 * variation is the string's length, so any variation from 1 to 255 is decoded.
 */
public class OctetStringDecoder extends PointDecoder<OctetString> {

    @Override
    protected Optional<Function<Indexed<Dnp3Object>, OctetString>> getIndexedDecoder(int variation) {
        // Only variation 0 is refused; every other value, even one above 255, maps to vN, which
        // reads whatever octets the object holds.
        switch (variation) {
            case 0:
                return Optional.empty();
            default:
                return Optional.of(OctetStringDecoder::vN);
        }
    }

    private static OctetString vN(Indexed<Dnp3Object> indexed) {
        Group110VariationN g110 = (Group110VariationN) indexed.getObject();
        return new OctetString(indexed.getIndex(), g110.getOctets());
    }

}
