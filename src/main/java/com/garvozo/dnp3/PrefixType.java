package com.garvozo.dnp3;

/**
 * Upper nibble of the object header qualifier octet. It tells how each object is prefixed.
 */
public enum PrefixType {
    PACKED_NO_INDEX(0x00),  // Objects packed without an index prefix.
    INDEX_1(0x01),          // "1-octet object index" followed by object.
    INDEX_2(0x02),          // "2-octet object index" followed by object.
    INDEX_4(0x03),          // "4-octet object index" followed by object.
    SIZE_1(0x04),           // "1-octet object size." Followed by object.
    SIZE_2(0x05),           // "2-octet object size." Followed by object.
    SIZE_4(0x06),           // "4-octet object size." Followed by object.
    RESERVED(0x07);

    private final int code;

    PrefixType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for codes outside 0x00-0x07. Callers must check, as Dnp3ObjectHeader.decode
     * does.
     */
    public static PrefixType fromCode(int prefixCode) {
        switch (prefixCode) {
            case 0x00:
                return PACKED_NO_INDEX;
            case 0x01:
                return INDEX_1;
            case 0x02:
                return INDEX_2;
            case 0x03:
                return INDEX_4;
            case 0x04:
                return SIZE_1;
            case 0x05:
                return SIZE_2;
            case 0x06:
                return SIZE_4;
            case 0x07:
                return RESERVED;
        }

        return null;
    }

}
