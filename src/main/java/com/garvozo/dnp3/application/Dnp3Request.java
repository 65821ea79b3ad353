/*
 * Describes one outgoing request as a function code plus an ordered list of encoders that each
 * append object data to the request buffer, and a priority flag. The application layer writes the
 * two header bytes, then runs the encoders in list order.
 */
package com.garvozo.dnp3.application;

import com.google.common.collect.Lists;
import com.garvozo.dnp3.FunctionCode;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.function.Consumer;

public class Dnp3Request {

    /**
     * An encoder writes its object bytes at the buffer's writer index.
     */
    public interface Dnp3ObjectEncoder extends Consumer<ByteBuf> {}

    private final FunctionCode functionCode;
    private final List<Dnp3ObjectEncoder> encoders;
    private final boolean isPriority;

    /**
     * A single encoder is wrapped in a new mutable one-element list.
     */
    public Dnp3Request(FunctionCode functionCode, Dnp3ObjectEncoder encoder, boolean isPriority) {
        this(functionCode, Lists.newArrayList(encoder), isPriority);
    }

    public Dnp3Request(FunctionCode functionCode, Dnp3ObjectEncoder encoder) {
        this(functionCode, Lists.newArrayList(encoder));
    }

    public Dnp3Request(FunctionCode functionCode, List<Dnp3ObjectEncoder> encoders) {
        // Priority defaults to false.
        this(functionCode, encoders, false);
    }

    public Dnp3Request(FunctionCode functionCode, List<Dnp3ObjectEncoder> encoders, boolean isPriority) {
        this.functionCode = functionCode;
        // The given list is stored as passed, so later changes to it by the caller show up here.
        this.encoders = encoders;
        this.isPriority = isPriority;
    }

    public FunctionCode getFunctionCode() {
        return functionCode;
    }

    public List<Dnp3ObjectEncoder> getEncoders() {
        return encoders;
    }

    public boolean isPriority() {
        return isPriority;
    }

}
