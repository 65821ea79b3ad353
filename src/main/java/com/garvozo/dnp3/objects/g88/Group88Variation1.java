/*
 * Decode-only object whose payload bytes are skipped rather than parsed. Loading the class
 * registers its serializer for group 88 variation 1.
 */
package com.garvozo.dnp3.objects.g88;

import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.serialization.DecodeOnlySerializer;
import com.garvozo.dnp3.objects.serialization.DecodingContext;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;

import io.netty.buffer.ByteBuf;

public class Group88Variation1 implements Dnp3Object {

  public static final int GROUP = 88;
  public static final int VARIATION = 1;

  static {
    SerializerRegistry.registerSerializer(new Serializer(), GROUP, VARIATION);
  }

  @Override
  public int getGroup() {
    return GROUP;
  }

  @Override
  public int getVariation() {
    return VARIATION;
  }

  public static class Serializer extends DecodeOnlySerializer<Group88Variation1> {

    @Override
    public Group88Variation1 decode(DecodingContext context, ByteBuf buffer)
        throws SerializationException {
      // skip over the object's bytes without parsing them
      buffer.readerIndex(buffer.readerIndex() + context.getSizePrefix());
      // getSizePrefix throws SerializationException when no size prefix was set for this object.
      // The returned object holds no data, and encoding it throws IllegalStateException.
      return new Group88Variation1();
    }

  }

}
