package com.garvozo.dnp3.datalink.util;

import io.netty.buffer.ByteBuf;

/**
 * DNP3 link-layer CRC-16: polynomial 0x3D65, bit-reflected, initial value 0, result complemented.
 * Neither method moves the buffer's reader index.
 */
public abstract class CrcUtil {
    private CrcUtil() {}

    /**
     * 0x3D65 with its 16 bits reversed, as the right-shifting table needs: 0011110101100101 read
     * backwards is 1010011010111100.
     */
    private static final int REFLECTED_POLYNOMIAL = 0xA6BC;

    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int crc = i;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ REFLECTED_POLYNOMIAL : crc >>> 1;
            }
            TABLE[i] = crc;
        }
    }

    /**
     * Computes the CRC of length bytes starting at the reader index.
     */
    public static int computeCrc(ByteBuf buffer, int length) {
        int crc = 0;
        int start = buffer.readerIndex();

        // Uses absolute indices, so the reader index stays put. A length of 0 gives 0xFFFF.
        for (int i = start; i < start + length; i++) {
            crc = (crc >>> 8) ^ TABLE[(crc ^ buffer.getUnsignedByte(i)) & 0xFF];
        }

        // The mask drops the upper 16 bits that ~ sets on an int.
        return ~crc & 0xFFFF;
    }

    /**
     * Compares the CRC of length bytes at the reader index with the two bytes that follow them,
     * low byte first.
     */
    public static boolean verifyCrc(ByteBuf buffer, int length) {
        int crcIndex = buffer.readerIndex() + length;
        // Low byte first: CRC bytes 0x12 then 0x34 give 0x3412.
        int expected = buffer.getUnsignedByte(crcIndex) | (buffer.getUnsignedByte(crcIndex + 1) << 8);

        return computeCrc(buffer, length) == expected;
    }

}
