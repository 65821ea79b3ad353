/*
 * Holds one object together with the start and stop indices of the packed range it came from. The
 * indices are stored as given, without checking start against stop, and the type reports PACKED.
 */
package com.garvozo.dnp3.objects;

public class Packed<T extends Dnp3Object> implements Dnp3ObjectContainer<T> {

    private final T object;

    private final int startIndex;
    private final int stopIndex;

    public Packed(T object, int startIndex, int stopIndex) {
        this.object = object;
        this.startIndex = startIndex;
        this.stopIndex = stopIndex;
    }

    public T getObject() {
        return object;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    @Override
    public ContainerType getContainerType() {
        return ContainerType.PACKED;
    }

}
