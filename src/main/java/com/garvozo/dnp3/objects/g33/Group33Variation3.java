/*
 * Holds a frozen 32-bit value, its flag octet and a time of freeze, and converts them to and from
 * bytes. encode writes the flag, the value and six timestamp bytes. decode reads the flag and
 * value itself and passes the timestamp to TimestampDecoder.readTimestamp, so encode's byte layout
 * must stay in step with that reader. The serializer is registered under group 33, variation 3
 * when the class is initialized.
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
 * Group 33 Variation 3: 32-Bit Frozen Value with Flag and Time of Freeze
 */
public class Group33Variation3 implements Dnp3Object {
    public static final int GROUP = 33;
    public static final int VARIATION = 3;

    private final byte flagOctet;
    private final int frozenValue;
    /**
     * Only the low 48 bits survive encode; any higher bits are dropped.
     */
    private final long timeOfFreeze;

    public Group33Variation3(byte flagOctet, int frozenValue, long timeOfFreeze) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
        this.timeOfFreeze = timeOfFreeze;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public int getFrozenValue() {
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

    public static class Serializer implements Dnp3Serializer<Group33Variation3> {
        @Override
        public ByteBuf encode(Group33Variation3 object, ByteBuf buffer) throws SerializationException {
            // The output is eleven bytes: the flag, four big-endian value bytes, then six
            // timestamp bytes.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeInt(object.getFrozenValue());
            // Writes the timestamp low byte first: shift by i*8, cast to int, then mask to one
            // byte. For 0x0123456789AB the bytes are AB 89 67 45 23 01.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfFreeze() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group33Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // If the flag or value bytes are missing, Netty throws IndexOutOfBoundsException. The
            // context is not consulted.
            byte flagOctet = buffer.readByte();
            int frozenValue = buffer.readInt();
            long timeOfFreeze = TimestampDecoder.readTimestamp(buffer);
            return new Group33Variation3(flagOctet, frozenValue, timeOfFreeze);
        }
    }

    static {
        // This runs once, at class initialization, which is when the serializer becomes
        // registered.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
