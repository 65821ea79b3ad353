/*
 * Base for the solicited-response states, each handling a sent request, a received fragment and a
 * fragment timeout against one shared context. It also has helpers that decide whether a function
 * code gets a reply and that write a two-byte CONFIRM.
 */
package com.garvozo.dnp3.application.fsm.solicited;

import com.garvozo.dnp3.FunctionCode;
import com.garvozo.dnp3.application.RequestHeader;
import com.garvozo.dnp3.application.ResponseHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;

import java.nio.ByteOrder;

abstract class AbstractState {

    private final SolicitedStateContext context;

    public AbstractState(SolicitedStateContext context) {
        this.context = context;
    }

    abstract void onUserInitiatedRequest(RequestHeader header);

    abstract void onFragmentReceived(ResponseHeader header, ByteBuf fragment);

    abstract void onFragmentTimerExpired();

    protected SolicitedStateContext getContext() {
        return context;
    }

    /**
     * Idle uses this to decide whether to start the fragment timer. The listed no-reply codes
     * leave it idle.
     */
    protected static boolean isResponseExpected(FunctionCode functionCode) {
        switch (functionCode) {
            case CONFIRM:
            case DIRECT_OPERATE_NR:
            case IMMEDIATE_FREEZE_NR:
            case FREEZE_AND_CLEAR_NR:
            case FREEZE_AT_TIME_NR:
                return false;
            default:
                return true;
        }
    }

    protected static void sendConfirmation(ChannelHandlerContext ctx, int sequenceNumber, boolean unsolicited) {
        ByteBuf buffer = ctx.alloc().buffer();
        // 0xC0 sets first and final, and 0xD0 also sets the unsolicited bit. The sequence is
        // masked to 0 to 15, so sequence 5 gives 0xC5, or 0xD5 when unsolicited.
        int applicationControl = (unsolicited ? 0xd0 : 0xc0) | sequenceNumber & 0xf;
        buffer.writeByte(applicationControl);
        buffer.writeByte(FunctionCode.CONFIRM.getCode());
        // Only single bytes are written, so the byte order does not change the content.
        ctx.writeAndFlush(buffer.order(ByteOrder.LITTLE_ENDIAN));
    }

}
