/*
 * Holds a status byte and a signed 16-bit commanded value, serialized by a nested serializer that
 * the static block registers under group 43, variation 2. Encoding writes the status byte and then
 * the value as two big-endian bytes through ByteBuf.writeShort, 3 bytes in all. Decoding reads
 * them back in the same order.
 */
package com.garvozo.dnp3.objects.g43;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group43Variation2 implements Dnp3Object {

    public static final int GROUP = 43;
    public static final int VARIATION = 2;

    private final short statusCode;
    /**
     * Signed, so the decoded bytes FF FF become -1, and toString prints -1.
     */
    private final short commandedValue;

    static {
        SerializerRegistry.registerSerializer(
            new Serializer(), GROUP, VARIATION);
    }

    public Group43Variation2(short statusCode, short commandedValue) {
        this.statusCode = statusCode;
        this.commandedValue = commandedValue;
    }

    public short getCommandedValue() {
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
            "Group43Variation2 [statusCode=0x%x, commandedValue=%d]",
            statusCode, commandedValue
        );
    }

    public static class Serializer implements Dnp3Serializer<Group43Variation2> {

        @Override
        public ByteBuf encode(Group43Variation2 object, ByteBuf buffer)
            throws SerializationException {

            // writeByte keeps only the low 8 bits of the status code, so any value above 255 loses
            // its high bits.
            buffer.writeByte(object.getStatusCode());
            buffer.writeShort(object.getCommandedValue());

            return buffer;
        }

        @Override
        public Group43Variation2 decode(DecodingContext context, ByteBuf buffer)
            throws SerializationException {

            // Must mirror the write order in encode. readUnsignedByte yields 0 to 255, so a status
            // byte never decodes as negative.
            short statusCode = buffer.readUnsignedByte();
            short commandedValue = buffer.readShort();

            return new Group43Variation2(
                statusCode, commandedValue);
        }

    }

}
