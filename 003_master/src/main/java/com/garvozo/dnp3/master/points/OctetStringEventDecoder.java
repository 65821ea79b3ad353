package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.objects.g111.Group111VariationN;
import com.garvozo.dnp3.points.OctetString;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Turns octet string event objects (group 111) into OctetString points, one per indexed object;
 * the variation is the string's length.
 */
public class OctetStringEventDecoder extends EventDecoder<OctetString> {

    @Override
    public List<OctetString> decode(List<Dnp3ObjectContainer<?>> containers, TimeContext timeContext) {
        List<OctetString> strings = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            // Only INDEXED containers are decoded.
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.INDEXED) {
                Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;
                int variation = indexed.getObject().getVariation();
                getIndexedDecoder(variation).ifPresent(f -> strings.add(f.apply(indexed, timeContext)));
            }
        }

        return strings;
    }

    @Override
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, OctetString>> getIndexedDecoder(int variation) {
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
