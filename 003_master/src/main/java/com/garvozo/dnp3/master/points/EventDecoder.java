package com.garvozo.dnp3.master.points;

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

    public abstract List<T> decode(List<Dnp3ObjectContainer<?>> containers, TimeContext timeContext);

    /**
     * Picks the decoder for one indexed event by its variation. Decoders that only log, such as
     * the command event decoders, keep this empty default.
     */
    protected Optional<BiFunction<Indexed<Dnp3Object>, TimeContext, T>> getIndexedDecoder(int variation) {
        return Optional.empty();
    }

}
