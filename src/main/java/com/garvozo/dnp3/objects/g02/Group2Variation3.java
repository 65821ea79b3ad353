/*
 * Holds a flag octet and a 16-bit relative time for group 2, variation 3, three octets on the
 * wire. The Serializer, registered by the static block at class initialization, writes and reads
 * the two fields in the same order.
 */
package com.garvozo.dnp3.objects.g02;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group2Variation3 implements Dnp3Object {

    public static final int GROUP = 2;
    public static final int VARIATION = 3;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    private final int relativeTime;

    public Group2Variation3(byte flagOctet, int relativeTime) {
        this.flagOctet = flagOctet;
        this.relativeTime = relativeTime;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getRelativeTime() {
        return relativeTime;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group2Variation3> {

        @Override
        public ByteBuf encode(Group2Variation3 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Netty writeShort keeps only the low 16 bits and sends the most significant octet
            // first. Example: 300 goes out as 01 2C.
            buffer.writeShort(object.getRelativeTime());

            return buffer;
        }

        @Override
        public Group2Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // The field is read unsigned, so it comes back in the range 0 to 65535. A constructor
            // value outside that range changes on a round trip; for example, 70000 returns as 4464
            // and -1 returns as 65535.
            int relativeTime = buffer.readUnsignedShort();

            return new Group2Variation3(flagOctet, relativeTime);
        }
    }
}
