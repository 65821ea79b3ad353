/*
 * Holds one frozen 16-bit value with its flag octet and converts it to and from bytes. The nested
 * Serializer's encode writes the flag and then the value, and decode reads them back in the same
 * order into a new immutable instance. That serializer is registered under group 33, variation 2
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
 * Group 33 Variation 2: 16-Bit Frozen Value with Flag
 */
public class Group33Variation2 implements Dnp3Object {
    public static final int GROUP = 33;
    public static final int VARIATION = 2;

    private final byte flagOctet;
    /**
     * Signed, so the wire bytes FF FF read back as -1.
     */
    private final short frozenValue;

    public Group33Variation2(byte flagOctet, short frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return this.flagOctet;
    }

    public short getFrozenValue() {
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

    public static class Serializer implements Dnp3Serializer<Group33Variation2> {
        @Override
        public ByteBuf encode(Group33Variation2 object, ByteBuf buffer) throws SerializationException {
            // The output is three bytes: the flag, then the value big-endian, so 300 becomes 01
            // 2C.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeShort(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group33Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Needs three readable bytes; with fewer, Netty throws IndexOutOfBoundsException. The
            // context is not consulted.
            byte flagOctet = buffer.readByte();
            short frozenValue = buffer.readShort();
            return new Group33Variation2(flagOctet, frozenValue);
        }
    }

    static {
        // This runs once, at class initialization, so registration depends on the class being
        // loaded first.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }
}
