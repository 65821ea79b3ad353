/*
 * Models a group 12 variation 1 control record and round-trips it as 11 bytes: control code,
 * count, on-time, off-time, then status code. Each byte field takes one octet and each time takes
 * four. Encode and decode walk the fields in the same order, so changing the order on either side
 * breaks the other. The static block registers the Serializer for group 12 variation 1 when the
 * class is initialized.
 */
package com.garvozo.dnp3.objects.g12;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group12Variation1 implements Dnp3Object {

    public static final int GROUP = 12;
    public static final int VARIATION = 1;

    private final byte controlCode;
    private final byte count;
    /**
     * Held as long so an unsigned 32-bit value from the wire, from 0 to 4294967295, fits without
     * turning negative.
     */
    private final long onTime;
    private final long offTime;
    private final byte statusCode;

    public Group12Variation1(byte controlCode, byte count, long onTime, long offTime, byte statusCode) {
        this.controlCode = controlCode;
        this.count = count;
        this.onTime = onTime;
        this.offTime = offTime;
        this.statusCode = statusCode;
    }

    public byte getControlCode() {
        return controlCode;
    }

    public byte getCount() {
        return count;
    }

    public long getOffTime() {
        return offTime;
    }

    public long getOnTime() {
        return onTime;
    }

    public byte getStatusCode() {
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

    public static class Serializer implements Dnp3Serializer<Group12Variation1> {

        @Override
        public ByteBuf encode(Group12Variation1 object, ByteBuf buffer) throws SerializationException {
            buffer.writeByte(object.getControlCode());
            buffer.writeByte(object.getCount());
            // The cast keeps only the low 32 bits: 4294967295 becomes int -1, which is the same
            // four bytes, and readUnsignedInt turns it back into 4294967295; a value above that
            // range loses its high bits.
            buffer.writeInt((int) object.getOnTime());
            buffer.writeInt((int) object.getOffTime());
            buffer.writeByte(object.getStatusCode());
            return buffer;
        }

        @Override
        public Group12Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            byte controlCode = buffer.readByte();
            byte count = buffer.readByte();
            // readUnsignedInt widens to long, so the bytes FF FF FF FF decode as 4294967295, not
            // -1.
            long onTime = buffer.readUnsignedInt();
            long offTime = buffer.readUnsignedInt();
            byte statusCode = buffer.readByte();

            return new Group12Variation1(controlCode, count, onTime, offTime, statusCode);
        }
    }

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

}
