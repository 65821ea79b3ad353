/*
 * Wraps a decoded object by addressing style; each implementation returns one fixed ContainerType,
 * and each constant records its implementing class.
 */
package com.garvozo.dnp3.objects;

public interface Dnp3ObjectContainer<T extends Dnp3Object> {

    enum ContainerType {
        INDEXED(Indexed.class),
        PACKED(Packed.class),
        SINGULAR(Singular.class);

        private final Class<? extends Dnp3ObjectContainer> clazz;

        ContainerType(Class<? extends Dnp3ObjectContainer> clazz) {
            this.clazz = clazz;
        }

    }

    ContainerType getContainerType();

}
