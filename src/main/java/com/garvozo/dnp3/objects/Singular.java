/*
 * Holds a single object with no index or range information and reports the SINGULAR container
 * type.
 */
package com.garvozo.dnp3.objects;

public class Singular<T extends Dnp3Object> implements Dnp3ObjectContainer<T> {
    private final T object;

    public Singular(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }

    @Override
    public ContainerType getContainerType() {
        return ContainerType.SINGULAR;
    }

}
