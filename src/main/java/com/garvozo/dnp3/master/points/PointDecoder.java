package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.points.Point;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns the object containers of one static read response header into points of one type.
 */
public abstract class PointDecoder<T extends Point<?>> {

    /**
     * Decodes each INDEXED container with the decoder for its variation. Other container types and
     * unknown variations add nothing; output keeps the order of the containers.
     */
    public List<T> decode(List<Dnp3ObjectContainer<?>> containers) {
        List<T> points = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            // Only INDEXED containers are decoded here; subclasses such as the binary input
            // decoder handle packed ones themselves.
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.INDEXED) {
                @SuppressWarnings("unchecked")
                Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;
                // Each object's own variation picks its decoder, so one header may mix variations;
                // unknown ones are dropped, not reported.
                getIndexedDecoder(indexed.getObject().getVariation()).ifPresent(f -> points.add(f.apply(indexed)));
            }
        }

        return points;
    }

    /**
     * Picks the decoder for one indexed object by its variation; empty for a variation this point
     * type does not know.
     */
    protected abstract Optional<Function<Indexed<Dnp3Object>, T>> getIndexedDecoder(int variation);

}
