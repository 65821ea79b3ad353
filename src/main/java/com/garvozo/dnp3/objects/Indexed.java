/*
 * Holds one object with the point index it was addressed at and whether that index is virtual. The
 * two-argument constructor sets virtual to false, and getContainerType always reports INDEXED.
 */
package com.garvozo.dnp3.objects;

public class Indexed<T extends Dnp3Object> implements Dnp3ObjectContainer<T> {

    private final T object;
    private final int index;
    private final boolean virtual;

    public Indexed(T object, int index) {
        this(object, index, false);
    }

    public Indexed(T object, int index, boolean virtual) {
        this.object = object;
        this.index = index;
        this.virtual = virtual;
    }

    public T getObject() {
        return object;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public ContainerType getContainerType() {
        return ContainerType.INDEXED;
    }

}
