/*
 * Holds one frozen double-precision value with its flag octet and converts it to and from bytes.
 * The nested Serializer's encode writes the flag and then the double's eight-byte bit pattern, and
 * decode reads them back in that order into a new immutable instance. That serializer is
 * registered under group 33, variation 6 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g33;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 33 Variation 6: Double-Precision, Floating-Point with Flag
 */
public class Group33Variation6 implements Dnp3Object {
    public static final int GROUP = 33;
    public static final int VARIATION = 6;

    private final byte flagOctet;
    /**
     * Carried as IEEE 754 double precision, which uses eight bytes on the wire.
     */
    private final double frozenValue;

    public Group33Variation6(byte flagOctet, double frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public double getFrozenValue() {
        return this.frozenValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group33Variation6> {
        @Override
        public ByteBuf encode(Group33Variation6 object, ByteBuf buffer) throws SerializationException {
            // The output is nine bytes. writeDouble stores the raw bits big-endian, so 1.0 becomes
            // 3F F0 00 00 00 00 00 00.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeDouble(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group33Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Needs nine readable bytes, or Netty throws IndexOutOfBoundsException. The context is
            // not consulted.
            byte flagOctet = buffer.readByte();
            double frozenValue = buffer.readDouble();
            return new Group33Variation6(flagOctet, frozenValue);
        }
    }

    static {
        // This runs once, at class initialization, so registration depends on the class being
        // loaded first.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
