package com.garvozo.dnp3.points;

import java.nio.charset.Charset;

public class OctetString implements Point<String> {

    private final int index;
    private final byte[] value;

    public OctetString(int index, byte[] value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public String getPointValue() {
        // Decoded on every call; invalid UTF-8 bytes become replacement characters.
        return new String(value, Charset.forName("UTF-8"));
    }

    @Override
    public int getPointIndex() {
        return this.index;
    }

    @Override
    public PointType getPointType() {
        return PointType.OCTET_STRING;
    }

    @Override
    public boolean isGood() {
        // No quality is stored, so this point always reports good.
        return true;
    }
}
