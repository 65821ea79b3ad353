/*
 * Models a group 30, variation 6 object as a flag octet plus a 64-bit double, nine bytes on a
 * Netty buffer in all. A Serializer registered with SerializerRegistry during class initialization
 * writes the flag and then the double, and decode reads the same two fields in the same order.
 */
package com.garvozo.dnp3.objects.g30;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group30Variation6 implements Dnp3Object {
    public static final int GROUP = 30;
    public static final int VARIATION = 6;
    private final byte flagOctet;
    private final double value;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group30Variation6(byte flagOctet, double value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public double getValue() {
        return value;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group30Variation6> {

        @Override
        public ByteBuf encode(Group30Variation6 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Written as the double's IEEE 754 bits, big-endian, so 1.0 becomes 3F F0 00 00 00 00
            // 00 00.
            buffer.writeDouble(object.getValue());
            return buffer;
        }

        @Override
        public Group30Variation6 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Needs eight readable bytes after the flag, or Netty throws and no object is
            // returned.
            double value = buffer.readDouble();

            return new Group30Variation6(flagOctet, value);
        }
    }
}
