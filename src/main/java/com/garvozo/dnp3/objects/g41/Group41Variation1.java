/*
 * Holds one group 41 variation 1 command block: a 32-bit signed requested value followed by a
 * one-byte control status. It converts these to and from five bytes of a Netty buffer. Unlike
 * group 40, the value comes before the status byte. The nested Serializer is registered under 41/1
 * when the class initializes, and encode and decode must keep the same field order.
 */
package com.garvozo.dnp3.objects.g41;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 41 Variation 1 DNP3 object.
 *
 * Note: This object represents the analog output block (32 bit int) object for commands.
 */
public class Group41Variation1 implements Dnp3Object {
    public static final int GROUP = 41;
    public static final int VARIATION = 1;

    private final int requestedValue;
    /**
     * A short so that the unsigned status byte, 0 to 255, fits without turning negative.
     */
    private final short controlStatus;

    static {
        // Registration happens at class initialization, so it must run before the registry is
        // asked for group 41 variation 1.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group41Variation1(int requestedValue, short controlStatus) {
        this.requestedValue = requestedValue;
        this.controlStatus = controlStatus;
    }

    public short getControlStatus() {
        return controlStatus;
    }

    public int getRequestedValue() {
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

    public static class Serializer implements Dnp3Serializer<Group41Variation1> {

        @Override
        public ByteBuf encode(Group41Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeInt(object.getRequestedValue());
            // writeByte keeps only the low 8 bits: 200 goes out as 0xC8 and decodes back to 200,
            // while 256 would go out as 0.
            buffer.writeByte(object.getControlStatus());
            return buffer;
        }

        @Override
        public Group41Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int requestedValue = buffer.readInt();
            // readUnsignedByte returns a short from 0 to 255, so 0xC8 becomes 200 rather than -56.
            short controlStatus = buffer.readUnsignedByte();
            return new Group41Variation1(requestedValue, controlStatus);
        }
    }
}
