/*
 * Holds one group 40 variation 1 value: a raw flag byte plus a 32-bit signed integer. It converts
 * these to and from five bytes of a Netty buffer. The nested Serializer is registered under 40/1
 * when the class initializes. Encode writes the flag first and the value second, and decode must
 * read them back in that same order.
 */
package com.garvozo.dnp3.objects.g40;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 40 Variation 1 DNP3 object.
 *
 * Note: This object represents the 32 bit signed integer value + flag octet variant
 * of the Group 40 analog output variants.
 */
public class Group40Variation1 implements Dnp3Object {
    public static final int GROUP = 40;
    public static final int VARIATION = 1;

    /**
     * Kept as an unparsed byte, so any bits in it pass through encode and decode unchanged.
     */
    private final byte flagOctet;
    private final int value;

    static {
        // Registration happens at class initialization, so it must run before the registry is
        // asked for group 40 variation 1.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group40Variation1(byte flagOctet, int value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group40Variation1> {

        @Override
        public ByteBuf encode(Group40Variation1 object, ByteBuf buffer) throws SerializationException {
            // Flag before value; decode relies on this order, and swapping it on either side would
            // misread the five bytes.
            buffer.writeByte(object.getFlagOctet());
            buffer.writeInt(object.getValue());
            return buffer;
        }

        @Override
        public Group40Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Read as signed, so 0xFFFFFFFF yields -1, and the write at encode reproduces the same
            // four bytes.
            int value = buffer.readInt();
            return new Group40Variation1(flagOctet, value);
        }
    }
}
