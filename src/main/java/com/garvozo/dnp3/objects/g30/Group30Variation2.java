/*
 * Models a group 30, variation 2 object as a flag octet plus a signed 16-bit value, three bytes on
 * a Netty buffer in all. The static block registers a Serializer with SerializerRegistry for group
 * 30, variation 2. That Serializer writes and reads the flag first, then the value.
 */
package com.garvozo.dnp3.objects.g30;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group30Variation2 implements Dnp3Object {
    public static final int GROUP = 30;
    public static final int VARIATION = 2;
    private final byte flagOctet;
    private final short value;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group30Variation2(byte flagOctet, short value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public short getValue() {
        return value;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group30Variation2> {

        @Override
        public ByteBuf encode(Group30Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // writeShort keeps only the low 16 bits, big-endian, so a value of -2 is written as FF
            // FE.
            buffer.writeShort(object.getValue());
            return buffer;
        }

        @Override
        public Group30Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // readShort sign-extends, so the bytes FF FE come back as -2; with fewer than two
            // readable bytes, Netty throws IndexOutOfBoundsException.
            short value = buffer.readShort();

            return new Group30Variation2(flagOctet, value);
        }
    }
}
