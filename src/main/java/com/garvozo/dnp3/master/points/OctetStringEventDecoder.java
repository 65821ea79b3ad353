/*
 * Supplies the decoding for octet string events: for any nonzero variation getIndexedDecoder
 * returns vN, which casts the indexed object to Group111VariationN and builds an OctetString from
 * its index and octets.
 */
package com.garvozo.dnp3.master.points;

import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g111.Group111VariationN;
import com.garvozo.dnp3.points.OctetString;

import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Turns octet string event objects (group 111) into OctetString points, one per indexed object;
 * the variation is the string's length.
 */
public class OctetStringEventDecoder extends EventDecoder<OctetString> {

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, OctetString>> getIndexedDecoder(int variation) {
        // Variation 0 gets no decoder, so such objects yield no point; every other variation is a
        // string length, so one function covers them all.
        switch (variation) {
            case 0:
                return Optional.empty();
            default:
                return Optional.of(OctetStringEventDecoder::vN);
        }
    }

    private static OctetString vN(Indexed<Dnp3Object> indexed, TimeContext timeContext) {
        Group111VariationN g111 = (Group111VariationN) indexed.getObject();
        return new OctetString(indexed.getIndex(), g111.getOctets());
    }

}
