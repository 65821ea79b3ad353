/*
 * Common read-only view of a point: value, index, type and quality.
 */
package com.garvozo.dnp3.points;

public interface Point<T> {

    public T getPointValue();

    public int getPointIndex();

    public PointType getPointType();

    public boolean isGood();

}
