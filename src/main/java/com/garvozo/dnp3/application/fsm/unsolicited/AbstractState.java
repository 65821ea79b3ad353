/*
 * Gives the unsolicited response states a shared context and builds the two-byte confirmation, an
 * application control byte followed by the CONFIRM function code, that each state sends.
 */
package com.garvozo.dnp3.application.fsm.unsolicited;

import com.garvozo.dnp3.FunctionCode;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteOrder;

/**
 * Common base for concrete state classes.
 */
abstract class AbstractState {

    private final UnsolicitedStateContext context;

    public AbstractState(UnsolicitedStateContext context) {
        this.context = context;
    }

    abstract void onFragmentReceived(ResponseHeader header, ByteBuf fragment);

    abstract void onIntegrityPollCompleted();

    public UnsolicitedStateContext getContext() {
        return this.context;
    }

    protected static void sendConfirmation(ChannelHandlerContext ctx, int sequenceNumber, boolean unsolicited) {
        ByteBuf buffer = ctx.alloc().buffer();
        // Only the low four bits of the sequence number are kept, so 21 becomes 5. The unsolicited
        // flag adds 0x10, so sequence 5 gives 0xD5 when unsolicited and 0xC5 otherwise.
        int applicationControl = (unsolicited ? 0xD0 : 0xC0) | (sequenceNumber & 0x0F);
        buffer.writeByte(applicationControl);
        buffer.writeByte(FunctionCode.CONFIRM.getCode());

        ctx.writeAndFlush(buffer.order(ByteOrder.LITTLE_ENDIAN));
    }

}
