/*
 * Holds one group 40 variation 4 value: a raw flag byte plus a double precision float. It converts
 * these to and from nine bytes of a Netty buffer. The nested Serializer is registered under 40/4
 * when the class initializes. Encode writes the flag and then the eight-byte double, and decode
 * reads them in that same order.
 */
package com.garvozo.dnp3.objects.g40;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 40 Variation 4 DNP3 object.
 *
 * Note: This object represents the 64 bit double precision floating point variant
 * of the Group 40 analog output variants.
 */
public class Group40Variation4 implements Dnp3Object {
    public static final int GROUP = 40;
    public static final int VARIATION = 4;

    /**
     * Kept as an unparsed byte, so any bits in it pass through unchanged.
     */
    private final byte flagOctet;
    private final double value;

    static {
        // Registration happens at class initialization, so it must run before the registry is
        // asked for group 40 variation 4.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group40Variation4(byte flagOctet, double value) {
        this.flagOctet = flagOctet;
        this.value = value;
    }

    public byte getFlagOctet() {
        return flagOctet;
    }

    public double getValue() {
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

    public static class Serializer implements Dnp3Serializer<Group40Variation4> {

        @Override
        public ByteBuf encode(Group40Variation4 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getFlagOctet());
            // Writes the double's eight-byte IEEE 754 pattern after the flag, giving nine bytes in
            // all.
            buffer.writeDouble(object.getValue());
            return buffer;
        }

        @Override
        public Group40Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte flagOctet = buffer.readByte();
            // Consumes eight bytes after the flag; if fewer than nine were readable, Netty throws
            // IndexOutOfBoundsException partway through decode.
            double value = buffer.readDouble();
            return new Group40Variation4(flagOctet, value);
        }
    }
}
