/*
 * Models a group 31, variation 3 object: a flag octet, a signed 32-bit frozen value and a freeze
 * time kept in a long. The nested Serializer, registered with SerializerRegistry when the class
 * initializes, writes the flag, then the value, then six time bytes, eleven bytes in all. decode
 * reads the flag and the value itself and hands the time bytes to TimestampDecoder.readTimestamp,
 * so that method and the encode loop must agree on byte count and order.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation3 implements Dnp3Object {
    public static final int GROUP = 31;
    public static final int VARIATION = 3;
    private final byte flagOctet;
    private final int frozenValue;
    private final long timeOfFreeze;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation3(byte flagOctet, int frozenValue, long timeOfFreeze) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
        this.timeOfFreeze = timeOfFreeze;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getFrozenValue() {
        return frozenValue;
    }

    public long getTimeOfFreeze() {
        return timeOfFreeze;
    }

    public int getGroup() {
        return GROUP;
    }

    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group31Variation3> {

        @Override
        public ByteBuf encode(Group31Variation3 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            buffer.writeInt(object.getFrozenValue());

            // Writes the low 48 bits least significant byte first, while the value above goes out
            // big-endian; any higher bits are dropped. A time of 0x0102030405 becomes 05 04 03 02
            // 01 00.
            for (int i = 0; i < 6; i++) {
                int b = (int) (object.getTimeOfFreeze() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group31Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            int frozenValue = buffer.readInt();
            long timeOfFreeze = TimestampDecoder.readTimestamp(buffer);

            return new Group31Variation3(flagOctet, frozenValue, timeOfFreeze);
        }
    }
}
