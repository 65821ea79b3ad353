/*
 * Holds a frozen double-precision value, its flag octet and a time of freeze, and converts them to
 * and from bytes. encode writes the flag, the double's eight bytes and six timestamp bytes. decode
 * reads the flag and value itself and passes the timestamp to TimestampDecoder.readTimestamp, so
 * encode's byte layout must match that reader. The serializer is registered under group 33,
 * variation 8 when the class is initialized.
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
 * Group 33 Variation 8: Double-Precision, Floating-Point with Time of Freeze
 */
public class Group33Variation8 implements Dnp3Object {
    public static final int GROUP = 33;
    public static final int VARIATION = 8;

    private final byte flagOctet;
    private final double frozenValue;
    /**
     * encode keeps only the low 48 bits of this value.
     */
    private final long timeOfFreeze;

    public Group33Variation8(byte flagOctet, double frozenValue, long timeOfFreeze) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
        this.timeOfFreeze = timeOfFreeze;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public double getFrozenValue() {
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

    public static class Serializer implements Dnp3Serializer<Group33Variation8> {
        @Override
        public ByteBuf encode(Group33Variation8 object, ByteBuf buffer) throws SerializationException {
            // The output is fifteen bytes: the flag, eight big-endian value bytes (1.0 is 3F F0 00
            // 00 00 00 00 00), then six timestamp bytes.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeDouble(object.getFrozenValue());
            // Writes the timestamp low byte first and cuts bits above 47, so -1 becomes six FF
            // bytes and 0x0123456789AB becomes AB 89 67 45 23 01.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfFreeze() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group33Variation8 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Missing flag or value bytes make Netty throw IndexOutOfBoundsException. The context
            // is not consulted.
            byte flagOctet = buffer.readByte();
            double frozenValue = buffer.readDouble();
            long timeOfFreeze = TimestampDecoder.readTimestamp(buffer);
            return new Group33Variation8(flagOctet, frozenValue, timeOfFreeze);
        }
    }

    static {
        // This runs once, at class initialization, so this serializer is registered only after the
        // class is loaded.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
