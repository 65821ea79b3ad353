/*
 * Holds a point's index and raw bytes. getPointValue decodes the bytes as UTF-8 on each call. No
 * flags are kept, so isGood always returns true.
 */
package com.garvozo.dnp3.points;

import java.nio.charset.StandardCharsets;

public class OctetString implements Point<String> {

    private final int index;
    private final byte[] value;


    public OctetString(int index, byte[] value) {
        this.index = index;
        this.value = value;
    }


    @Override
    public String getPointValue() {
        // Malformed UTF-8 sequences are replaced rather than causing an exception.
        return new String(value, StandardCharsets.UTF_8);
    }

    @Override
    public int getPointIndex() {
        return index;
    }

    @Override
    public PointType getPointType() {
        return PointType.OCTET_STRING;
    }

    @Override
    public boolean isGood() {
        return true;
    }

}
