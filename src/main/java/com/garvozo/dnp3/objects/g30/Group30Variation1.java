/*
 * Models a group 30, variation 1 object as a flag octet plus a signed 32-bit value, five bytes on
 * a Netty buffer in all. The static block registers one nested Serializer instance with
 * SerializerRegistry under this group and variation. encode writes the flag first and then the
 * value, and decode reads them back in that same order, so a change to one method must be mirrored
 * in the other.
 */
package com.garvozo.dnp3.objects.g30;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group30Variation1 implements Dnp3Object {
    public static final int GROUP = 30;
    public static final int VARIATION = 1;
    private final byte flagOctet;
    private final int value;

    static {
        // Runs once, at class initialization; reading GROUP or VARIATION alone does not trigger
        // it, as both are compile-time constants.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group30Variation1(byte flagOctet, int value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getValue() {
        return value;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group30Variation1> {

        @Override
        public ByteBuf encode(Group30Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            buffer.writeInt(object.getValue());
            return buffer;
        }

        @Override
        public Group30Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            int value = buffer.readInt();

            return new Group30Variation1(flagOctet, value);
        }
    }
}
