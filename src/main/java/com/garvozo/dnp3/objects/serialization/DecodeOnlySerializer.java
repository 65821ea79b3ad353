/*
 * Base for read-only serializers: encode always throws IllegalStateException naming the object's
 * group and variation, so subclasses implement only decode.
 */
package com.garvozo.dnp3.objects.serialization;

import com.garvozo.dnp3.objects.Dnp3Object;

import io.netty.buffer.ByteBuf;

public abstract class DecodeOnlySerializer<T extends Dnp3Object> implements Dnp3Serializer<T> {

  @Override
  public ByteBuf encode(T object, ByteBuf buffer) throws SerializationException {
    throw new IllegalStateException(
        String.format(
            "Encoding not supported for g%dv%d.",
            object.getGroup(),
            object.getVariation()
        )
    );
  }

}
