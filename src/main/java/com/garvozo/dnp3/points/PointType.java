package com.garvozo.dnp3.points;

/**
 * available types of DNP3 Points
 *
 * For information on what each point type does, read the specific Point class.
 */
public enum PointType {

    ANALOG_INPUT,
    ANALOG_OUTPUT,
    BINARY_OUTPUT,
    COUNTER,
    DOUBLE_BIT_BINARY_INPUT,
    FROZEN_ANALOG_INPUT,
    FROZEN_COUNTER,
    OCTET_STRING,
    SECURITY_STATISTICS,
    SINGLE_BIT_BINARY_INPUT,
    VIRTUAL_TERMINAL


}
