/*
 * Models an object made of a flag byte followed by a 48-bit time value, with a nested serializer
 * registered under group 4, variation 2 during class initialization. Encoding writes seven bytes,
 * the flag and then six timestamp bytes. Decoding reads the flag and hands the rest to
 * TimestampDecoder, so both directions must keep the flag-then-time field order.
 */
package com.garvozo.dnp3.objects.g04;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.TimestampDecoder;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Double-bit binary input event - with absolute time
 */
public class Group4Variation2 implements Dnp3Object {

    public static final int GROUP = 4;
    public static final int VARIATION = 2;

    static {
      SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    private final byte flagOctet;
    /**
     * Held in a long, but encode sends only its low 48 bits.
     */
    private final long timestamp;

    public Group4Variation2(byte flagOctet, long timestamp) {
        this.flagOctet = flagOctet;
        this.timestamp = timestamp;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group4Variation2> {

        @Override
        public ByteBuf encode(Group4Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // 48-bit timestamp, least significant byte first
            for(int i=0; i<6; i++) {
                // Shifting right by 8*i and masking picks byte i. For example, 0x0102030405 is
                // written as 05 04 03 02 01 00, and any bits above bit 47 are dropped.
                int b = (int) (object.getTimestamp()>>(i*8))&0xFF;
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group4Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // The flag must be consumed first so the reader sits at the start of the six timestamp
            // bytes.
            byte flagOctet = buffer.readByte();
            long timestamp = TimestampDecoder.readTimestamp(buffer);
            return new Group4Variation2(flagOctet, timestamp);
        }
    }
}
