package com.garvozo.dnp3;

/**
 * Lower nibble of the object header qualifier octet. It tells the width and meaning of the range
 * field that follows.
 */
public enum RangeType {
    START_STOP_INDEX_1(0x00),           // 1 byte start and stop indices.
    START_STOP_INDEX_2(0x01),           // 2 byte start and stop indices.
    START_STOP_INDEX_4(0x02),           // 4 byte start and stop indices.
    START_STOP_VIRTUAL_INDEX_1(0x03),   // 1 byte virtual start and stop indices.
    START_STOP_VIRTUAL_INDEX_2(0x04),   // 2 byte virtual start and stop indices.
    START_STOP_VIRTUAL_INDEX_4(0x05),   // 4 byte virtual start and stop indices.
    NO_RANGE(0x06),                     // No start, stop, or count.
    COUNT_1(0x07),                      // 1 byte count.
    COUNT_2(0x08),                      // 2 byte count.
    COUNT_4(0x09),                      // 4 byte count.
    RESERVED_A(0x0A),
    VARIABLE_FORMAT_1(0x0B),            // 1 byte field.
    RESERVED_C(0x0C),
    RESERVED_D(0x0D),
    RESERVED_E(0x0E),
    RESERVED_F(0x0F);

    private final int code;

    RangeType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for values above 0x0F. The reserved codes still map to constants here, so the
     * rejection happens later in Dnp3ObjectHeader.decodeRange.
     */
    public static RangeType fromCode(int rangeCode) {
        switch (rangeCode) {
            case 0x00:
                return START_STOP_INDEX_1;
            case 0x01:
                return START_STOP_INDEX_2;
            case 0x02:
                return START_STOP_INDEX_4;
            case 0x03:
                return START_STOP_VIRTUAL_INDEX_1;
            case 0x04:
                return START_STOP_VIRTUAL_INDEX_2;
            case 0x05:
                return START_STOP_VIRTUAL_INDEX_4;
            case 0x06:
                return NO_RANGE;
            case 0x07:
                return COUNT_1;
            case 0x08:
                return COUNT_2;
            case 0x09:
                return COUNT_4;
            case 0x0A:
                return RESERVED_A;
            case 0x0B:
                return VARIABLE_FORMAT_1;
            case 0x0C:
                return RESERVED_C;
            case 0x0D:
                return RESERVED_D;
            case 0x0E:
                return RESERVED_E;
            case 0x0F:
                return RESERVED_F;
        }

        return null;
    }

}
