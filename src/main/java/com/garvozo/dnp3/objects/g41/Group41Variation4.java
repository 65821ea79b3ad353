/*
 * Holds one group 41 variation 4 command block: a double precision requested value followed by a
 * one-byte control status. It converts these to and from nine bytes of a Netty buffer. The nested
 * Serializer is registered under 41/4 when the class initializes. Encode writes the eight-byte
 * double and then the status byte, and decode reads them back in that same order.
 */
package com.garvozo.dnp3.objects.g41;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 41 Variation 4 DNP3 object.
 *
 * Note: This object represents the analog output block (64 bit double) object for commands.
 */
public class Group41Variation4 implements Dnp3Object {
    public static final int GROUP = 41;
    public static final int VARIATION = 4;

    private final double requestedValue;
    /**
     * A short so that the unsigned status byte, 0 to 255, fits without turning negative.
     */
    private final short controlStatus;

    static {
        // Registration happens at class initialization, so it must run before the registry is
        // asked for group 41 variation 4.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group41Variation4(double requestedValue, short controlStatus) {
        this.requestedValue = requestedValue;
        this.controlStatus = controlStatus;
    }

    public short getControlStatus() {
        return controlStatus;
    }

    public double getRequestedValue() {
        return requestedValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group41Variation4> {

        @Override
        public ByteBuf encode(Group41Variation4 object, ByteBuf buffer) throws SerializationException {
            // Double first, as its eight-byte IEEE 754 pattern, then one status byte, nine bytes
            // in all.
            buffer.writeDouble(object.getRequestedValue());
            buffer.writeByte(object.getControlStatus());
            return buffer;
        }

        @Override
        public Group41Variation4 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            double requestedValue = buffer.readDouble();
            // Unsigned read: 0xC8 becomes 200. A buffer with fewer than nine readable bytes makes
            // Netty throw IndexOutOfBoundsException during one of these reads.
            short controlStatus = buffer.readUnsignedByte();
            return new Group41Variation4(requestedValue, controlStatus);
        }
    }
}
