/*
 * Models a group 31, variation 4 object: a flag octet, a signed 16-bit frozen value and a freeze
 * time held in a long. Once the class initializes, its Serializer is registered with
 * SerializerRegistry. encode emits the flag, two value bytes and six time bytes, nine bytes in
 * all. decode parses the flag and the value and leaves the time to TimestampDecoder.readTimestamp,
 * which must read the layout that the loop below writes.
 */
package com.garvozo.dnp3.objects.g31;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group31Variation4 implements Dnp3Object {
    public static final int GROUP = 31;
    public static final int VARIATION = 4;
    private final byte flagOctet;
    private final short frozenValue;
    private final long timeOfFreeze;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group31Variation4(byte flagOctet, short frozenValue, long timeOfFreeze) {
        this.flagOctet = flagOctet;
        this.frozenValue = frozenValue;
        this.timeOfFreeze = timeOfFreeze;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public short getFrozenValue() {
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

    public static class Serializer implements Dnp3Serializer<Group31Variation4> {

        @Override
        public ByteBuf encode(Group31Variation4 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            buffer.writeShort(object.getFrozenValue());

            for (int i = 0; i < 6; i++) {
                // The int cast keeps the low 32 bits of the shifted time, and the mask then keeps
                // 8 of them. Each pass shifts by 8 more bits, so a time of 0x0A0B0C0D0E0F is
                // written as 0F 0E 0D 0C 0B 0A.
                int b = (int) (object.getTimeOfFreeze() >> (i * 8)) & 0xFF;
                buffer.writeByte(b);
            }

            return buffer;
        }

        @Override
        public Group31Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            short frozenValue = buffer.readShort();
            long timeOfFreeze = TimestampDecoder.readTimestamp(buffer);

            return new Group31Variation4(flagOctet, frozenValue, timeOfFreeze);
        }
    }
}
