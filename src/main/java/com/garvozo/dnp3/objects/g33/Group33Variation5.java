/*
 * Holds one frozen single-precision value with its flag octet and converts it to and from bytes.
 * The nested Serializer's encode writes the flag and then the float's four-byte bit pattern, and
 * decode reads them back in that order into a new immutable instance. That serializer is
 * registered under group 33, variation 5 when the class is initialized.
 */
package com.garvozo.dnp3.objects.g33;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 33 Variation 5: Single-Precision, Floating-Point with Flag
 */
public class Group33Variation5 implements Dnp3Object {
    public static final int GROUP = 33;
    public static final int VARIATION = 5;

    private final byte flagOctet;
    /**
     * Carried as IEEE 754 single precision, so it keeps about seven significant decimal digits.
     */
    private final float frozenValue;

    public Group33Variation5(byte flagOctet, float frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public float getFrozenValue() {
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

    public static class Serializer implements Dnp3Serializer<Group33Variation5> {
        @Override
        public ByteBuf encode(Group33Variation5 object, ByteBuf buffer) throws SerializationException {
            // The output is five bytes. writeFloat stores the raw bit pattern big-endian, so 1.0f
            // becomes 3F 80 00 00.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeFloat(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group33Variation5 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Needs five readable bytes, or Netty throws IndexOutOfBoundsException. The context is
            // not consulted.
            byte flagOctet = buffer.readByte();
            float frozenValue = buffer.readFloat();
            return new Group33Variation5(flagOctet, frozenValue);
        }
    }

    static {
        // This runs once, at class initialization, so registration happens only after this class
        // is loaded.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
