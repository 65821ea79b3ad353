/*
 * Holds one frozen 32-bit value with its flag octet and converts it to and from bytes. The nested
 * Serializer's encode writes the flag and then the value, and decode reads them back in the same
 * order into a new immutable instance. That serializer is registered under group 33, variation 1
 * when the class is initialized.
 */
package com.garvozo.dnp3.objects.g33;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Group 33 Variation 1: 32-Bit Frozen Value with Flag
 */
public class Group33Variation1 implements Dnp3Object {
    /**
     * Together with VARIATION, this is the key the static block registers under and the value
     * getGroup reports.
     */
    public static final int GROUP = 33;
    public static final int VARIATION = 1;

    /**
     * Stored as a raw byte; no bit of it is read or checked here.
     */
    private final byte flagOctet;
    private final int frozenValue;

    public Group33Variation1(byte flagOctet, int frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public int getFrozenValue() {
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

    public static class Serializer implements Dnp3Serializer<Group33Variation1> {
        @Override
        public ByteBuf encode(Group33Variation1 object, ByteBuf buffer) throws SerializationException {
            // The output is five bytes: the flag, then the value in ByteBuf's default big-endian
            // order, so 258 becomes 00 00 01 02.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeInt(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group33Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // This must read in encode's order. With fewer than five readable bytes, Netty throws
            // IndexOutOfBoundsException, and the context is never consulted.
            byte flagOctet = buffer.readByte();
            int frozenValue = buffer.readInt();
            return new Group33Variation1(flagOctet, frozenValue);
        }
    }

    static {
        // This runs once, when the JVM initializes this class, so the serializer is registered
        // only after something loads the class.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
