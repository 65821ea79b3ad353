/*
 * Holds a frozen 16-bit value, its flag octet and a time of freeze, and converts them to and from
 * bytes. encode writes the flag, the value and six timestamp bytes. decode reads the flag and
 * value itself and leaves the timestamp to TimestampDecoder.readTimestamp, so encode's byte layout
 * must match that reader. The serializer is registered under group 33, variation 4 when the class
 * is initialized.
 */
package com.garvozo.dnp3.objects.g33;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 33 Variation 4: 16-Bit Frozen Value with Flag and Time of Freeze
 */
public class Group33Variation4 implements Dnp3Object {
    public static final int GROUP = 33;
    public static final int VARIATION = 4;

    private final byte flagOctet;
    private final short frozenValue;
    /**
     * Only the low 48 bits are written by encode.
     */
    private final long timeOfFreeze;

    public Group33Variation4(byte flagOctet, short frozenValue, long timeOfFreeze) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
        this.timeOfFreeze = timeOfFreeze;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public short getFrozenValue() {
        return this.frozenValue;
    }

    public long getTimeOfFreeze() {
        return this.timeOfFreeze;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group33Variation4> {
        @Override
        public ByteBuf encode(Group33Variation4 object, ByteBuf buffer) throws SerializationException {
            // The output is nine bytes: the flag, two big-endian value bytes, then six timestamp
            // bytes.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeShort(object.getFrozenValue());
            // Writes the timestamp low byte first. Bits above 47 are cut, so a negative time such
            // as -1 becomes six FF bytes, and 0x00000000FFFF becomes FF FF 00 00 00 00.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfFreeze() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group33Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Missing flag or value bytes make Netty throw IndexOutOfBoundsException. The value is
            // signed, so FF FF reads as -1.
            byte flagOctet = buffer.readByte();
            short frozenValue = buffer.readShort();
            long timeOfFreeze = TimestampDecoder.readTimestamp(buffer);
            return new Group33Variation4(flagOctet, frozenValue, timeOfFreeze);
        }
    }

    static {
        // This runs once, when the JVM initializes this class.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
