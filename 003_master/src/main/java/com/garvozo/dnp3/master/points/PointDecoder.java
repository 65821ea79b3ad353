package com.garvozo.dnp3.master.points;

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

    public abstract List<T> decode(List<Dnp3ObjectContainer<?>> containers);

    /**
     * Picks the decoder for one indexed object by its variation; empty for a variation this point
     * type does not know.
     */
    protected abstract Optional<Function<Indexed<Dnp3Object>, T>> getIndexedDecoder(int variation);

}
