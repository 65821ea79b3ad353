/*
 * Holds a frozen single-precision value, its flag octet and a time of freeze, and converts them to
 * and from bytes. encode writes the flag, the float's four bytes and six timestamp bytes. decode
 * reads the flag and value itself and hands the timestamp to TimestampDecoder.readTimestamp, so
 * encode's byte layout must stay in step with that reader. The serializer is registered under
 * group 33, variation 7 when the class is initialized.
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
 * Group 33 Variation 7: Single-Precision, Floating-Point with Time of Freeze
 */
public class Group33Variation7 implements Dnp3Object {
    public static final int GROUP = 33;
    public static final int VARIATION = 7;

    private final byte flagOctet;
    private final float frozenValue;
    /**
     * Only the low 48 bits reach the wire; higher bits are dropped by encode.
     */
    private final long timeOfFreeze;

    public Group33Variation7(byte flagOctet, float frozenValue, long timeOfFreeze) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
        this.timeOfFreeze = timeOfFreeze;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public float getFrozenValue() {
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

    public static class Serializer implements Dnp3Serializer<Group33Variation7> {
        @Override
        public ByteBuf encode(Group33Variation7 object, ByteBuf buffer) throws SerializationException {
            // The output is eleven bytes: the flag, the float's big-endian bit pattern (1.0f is 3F
            // 80 00 00), then six timestamp bytes.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeFloat(object.getFrozenValue());
            // Writes the timestamp low byte first: each pass shifts by i*8 and keeps one byte. For
            // 0x0123456789AB this gives AB 89 67 45 23 01.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfFreeze() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group33Variation7 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Missing flag or value bytes make Netty throw IndexOutOfBoundsException. The context
            // is not consulted.
            byte flagOctet = buffer.readByte();
            float frozenValue = buffer.readFloat();
            long timeOfFreeze = TimestampDecoder.readTimestamp(buffer);
            return new Group33Variation7(flagOctet, frozenValue, timeOfFreeze);
        }
    }

    static {
        // This runs once, when the JVM initializes this class, which is when the serializer
        // becomes registered.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
