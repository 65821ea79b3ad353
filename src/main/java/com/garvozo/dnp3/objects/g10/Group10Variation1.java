/*
 * Models a packed array of boolean states, one bit per point, with a nested serializer registered
 * under group 10, variation 1 during class initialization. Encoding derives the byte count from
 * the array length. Decoding takes the point count and index range from the DecodingContext, so
 * the context must describe the bytes that follow.
 */
package com.garvozo.dnp3.objects.g10;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

/**
 * Binary Output Packed Format
 */
public class Group10Variation1 implements Dnp3Object {

    public static final int GROUP = 10;
    public static final int VARIATION = 1;

    static {
        SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
    }

    /**
     * Stored and returned as given, so callers share this array with the object.
     */
    private final boolean[] states;



    public Group10Variation1(boolean[] states) {
        this.states = states;
    }

    public boolean[] getStates() {
        return states;
    }

    @Override
    public int getGroup() {
        return GROUP;
    }

    @Override
    public int getVariation() {
        return VARIATION;
    }

    public static class Serializer implements Dnp3Serializer<Group10Variation1> {

        @Override
        public ByteBuf encode(Group10Variation1 object, ByteBuf buffer) throws SerializationException {
            boolean[] states = object.getStates();
            int pointCount = states.length;
            // Rounds up to whole octets. For example, 10 points give 10/8 = 1 plus 1 for the
            // remainder, so 2 octets, and 0 points write nothing.
            int octetCount  = pointCount/8;
            if (pointCount%8!=0) {
                octetCount++;
            }
            for(int i = 0; i<octetCount; i++) {
                byte b = 0;
                int offset = 8*i;
                for(int bitInc=0; bitInc<8; bitInc++) {
                    int bitIndex = bitInc+offset;
                    if (bitIndex<pointCount) {
                        if (states[bitIndex]) {
                            // Point 8*i+bitInc lands in bit bitInc, least significant bit first;
                            // bits past the last point stay zero.
                            b |= (1<<bitInc);
                        }
                    }
                }
                buffer.writeByte(b);
            }
            return buffer;
        }

        @Override
        public Group10Variation1 decode(DecodingContext context, ByteBuf buffer) throws SerializationException {
            int pointCount = context.getPointCount();
            int octetCount  = pointCount/8;
            if (pointCount%8!=0) {
                octetCount++;
            }
            // Checked before the array is allocated, so a negative count or a short buffer throws
            // instead of reading partial data.
            if (pointCount < 0 || octetCount > buffer.readableBytes()) {
                throw new IndexOutOfBoundsException("point count " + pointCount
                        + " exceeds readable bytes " + buffer.readableBytes());
            }
            boolean[] states = new boolean[pointCount];
            int startIndex = context.getStartIndex();
            int stopIndex = context.getStopIndex();
            
            int currentIndex = context.getStartIndex();
            for(int i = 0; i<octetCount; i++) {
                byte b = buffer.readByte();
                // Fills states[currentIndex-startIndex] and stops at stopIndex or pointCount. For
                // example, start 5, stop 14 and count 10 read two octets, and the second sets only
                // states[8] and states[9]. Every octet is consumed even when stopIndex ends the
                // filling early.
                for(int bit = 0; bit<8 && currentIndex<=stopIndex && currentIndex-startIndex<pointCount; bit++, currentIndex++) {
                    states[currentIndex-startIndex] = (((b>>bit)&0x01)==1);
                }
            }
            return new Group10Variation1(states);
        }
    }
}
