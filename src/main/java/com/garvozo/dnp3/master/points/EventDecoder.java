package com.garvozo.dnp3.master.points;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.master.events.TimeContext;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Indexed;
import com.garvozo.dnp3.points.Point;

import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * Turns the object containers of one event header into points of one type, using the time context
 * of the buffer they came in.
 */
public abstract class EventDecoder<T extends Point<?>> {

    /**
     * Decodes each INDEXED container with the decoder for its variation. Other container types and
     * unknown variations add nothing; output keeps the order of the containers.
     */
    public List<T> decode(List<Dnp3ObjectContainer<?>> containers, TimeContext timeContext) {
        List<T> points = Lists.newArrayList();

        for (Dnp3ObjectContainer<?> container : containers) {
            // Only INDEXED containers reach the cast below; others are skipped, so the result can
            // be shorter than the input.
            if (container.getContainerType() == Dnp3ObjectContainer.ContainerType.INDEXED) {
                @SuppressWarnings("unchecked")
                Indexed<Dnp3Object> indexed = (Indexed<Dnp3Object>) container;
                // Every decoder gets the same time context, the one of the buffer the whole header
                // came in.
                getIndexedDecoder(indexed.getObject().getVariation()).ifPresent(f -> points.add(f.apply(indexed, timeContext)));
            }
        }

        return points;
    }

    /**
     * Picks the decoder for one indexed event by its variation. Decoders that only log, such as
     * the command event decoders, keep this empty default and override decode.
     */
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, T>> getIndexedDecoder(int variation) {
        // With this default, decode returns an empty list for any input.
        return Optional.empty();
    }

}
