/*
 * Holds one floating point deadband for group 34 variation 3 and converts it to and from four
 * bytes of a Netty buffer. The nested Serializer is registered under 34/3 when the class
 * initializes. Encode writes the float's 32-bit pattern and decode rebuilds the float from the
 * same four bytes, with no range checks on either side.
 */
package com.garvozo.dnp3.objects.g34;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Class to represent a Group 34 Variation 3 DNP3 object (single precision floating point)
 */
public class Group34Variation3 implements Dnp3Object {
    public static final int GROUP = 34;
    public static final int VARIATION = 3;
    private final float deadbandValue;

    static {
        // Registration happens at class initialization, so it must run before the registry is
        // asked for group 34 variation 3.
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    public Group34Variation3(float deadbandValue) {
        this.deadbandValue = deadbandValue;
    }

    public float getDeadbandValue() {
        return deadbandValue;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group34Variation3> {

        @Override
        public ByteBuf encode(Group34Variation3 object, ByteBuf buffer) throws SerializationException {
            // Writes the float's four-byte IEEE 754 pattern, so negative values and infinities are
            // written unchanged.
            buffer.writeFloat(object.getDeadbandValue());
            return buffer;
        }

        @Override
        public Group34Variation3 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            // Consumes exactly four bytes and turns them back into a float without validating the
            // result.
            return new Group34Variation3(buffer.readFloat());
        }
    }
}
