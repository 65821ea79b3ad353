/*
 * Contract for turning one group/variation object into buffer bytes and decoding it back using
 * header context.
 */
package com.garvozo.dnp3.objects.serialization;

import com.garvozo.dnp3.objects.Dnp3Object;

import io.netty.buffer.ByteBuf;

public interface Dnp3Serializer<T extends Dnp3Object> {

  ByteBuf encode(T object, ByteBuf buffer) throws SerializationException;

  T decode(DecodingContext context, ByteBuf buffer) throws SerializationException;

}
