/*
 * Models a group 31, variation 2 object as a flag octet plus a signed 16-bit frozen value, so each
 * instance occupies three bytes on a Netty buffer. Its Serializer, registered with
 * SerializerRegistry in the static block, writes and reads the flag before the value.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation2 implements Dnp3Object {
    public static final int GROUP = 31;
    public static final int VARIATION = 2;
    private final byte flagOctet;
    private final short frozenValue;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation2(byte flagOctet, short frozenValue) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public short getFrozenValue() {
        return frozenValue;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group31Variation2> {

        @Override
        public ByteBuf encode(Group31Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Keeps 16 bits, big-endian, so a frozen value of 500 is written as 01 F4.
            buffer.writeShort(object.getFrozenValue());
            return buffer;
        }

        @Override
        public Group31Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Sign-extended on read, so the bytes FF 9C yield -100; with fewer than two readable
            // bytes left, Netty throws.
            short frozenValue = buffer.readShort();

            return new Group31Variation2(flagOctet, frozenValue);
        }
    }
}
