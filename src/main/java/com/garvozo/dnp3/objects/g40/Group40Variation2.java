/*
 * Holds one group 40 variation 2 value: a raw flag byte plus a 16-bit signed integer. It converts
 * these to and from three bytes of a Netty buffer. The nested Serializer is registered under 40/2
 * when the class initializes. Encode writes the flag and then the value, and decode reads them in
 * the same order.
 */
package com.garvozo.dnp3.objects.g40;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 40 Variation 2 DNP3 object.
 *
 * Note: This object represents the 16 bit signed integer value + flag octet variant
 * of the Group 40 analog output variants.
 */
public class Group40Variation2 implements Dnp3Object {
    public static final int GROUP = 40;
    public static final int VARIATION = 2;

    /**
     * Kept as an unparsed byte, so its bits round-trip unchanged.
     */
    private final byte flagOctet;
    private final short value;

    static {
        // Registration happens at class initialization, so it must run before the registry is
        // asked for group 40 variation 2.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group40Variation2(byte flagOctet, short value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public short getValue() {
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

    public static class Serializer implements Dnp3Serializer<Group40Variation2> {

        @Override
        public ByteBuf encode(Group40Variation2 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // The short is widened to int here, but writeShort writes only its 16 bits, so -32768
            // goes out as 0x8000.
            buffer.writeShort(object.getValue());
            return buffer;
        }

        @Override
        public Group40Variation2 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Read as signed, so 0x8000 comes back as -32768 and 0x7FFF as 32767; three bytes in
            // all are consumed.
            short value = buffer.readShort();
            return new Group40Variation2(flagOctet, value);
        }
    }
}
