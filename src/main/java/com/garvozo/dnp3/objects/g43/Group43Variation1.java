/*
 * Holds a status byte and a 32-bit integer commanded value, and turns them into bytes and back
 * through a nested serializer that the static block registers under group 43, variation 1.
 * Encoding writes the status and then the value, 5 bytes in all. Decoding reads them in that same
 * order into a new immutable instance.
 */
package com.garvozo.dnp3.objects.g43;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group43Variation1 implements Dnp3Object {

    public static final int GROUP = 43;
    public static final int VARIATION = 1;

    /**
     * Stored as a short so that any unsigned byte from 0 to 255 fits. Encode keeps only the low 8
     * bits, so 0x1FF is written as 0xFF and reads back as 255.
     */
    private final short statusCode;
    private final int commandedValue;

    static {
        // Runs once, when the class is initialized. Reading GROUP or VARIATION alone does not
        // trigger it, because they are compile-time constants.
        SerializerRegistry.registerSerializer(
            new Serializer(), GROUP, VARIATION);
    }

    public Group43Variation1(short statusCode, int commandedValue) {
        this.statusCode = statusCode;
        this.commandedValue = commandedValue;
    }

    public int getCommandedValue() {
        return commandedValue;
    }

    public short getStatusCode() {
        return statusCode;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    @Override
    public String toString() {
        return String.format(
            "Group43Variation1 [statusCode=0x%x, commandedValue=%d]",
            statusCode, commandedValue
        );
    }

    public static class Serializer implements Dnp3Serializer<Group43Variation1> {

        @Override
        public ByteBuf encode(Group43Variation1 object, ByteBuf buffer)
            throws SerializationException {

            buffer.writeByte(object.getStatusCode());
            // Written big-endian, as ByteBuf.writeInt does, so decode must read it back with
            // readInt.
            buffer.writeInt(object.getCommandedValue());

            return buffer;
        }

        @Override
        public Group43Variation1 decode(DecodingContext context, ByteBuf buffer)
            throws SerializationException {

            short statusCode = buffer.readUnsignedByte();
            int commandedValue = buffer.readInt();

            return new Group43Variation1(
                statusCode, commandedValue);
        }

    }

}
