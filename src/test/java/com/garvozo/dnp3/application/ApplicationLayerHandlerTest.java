package com.garvozo.dnp3.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garvozo.dnp3.Dnp3;
import com.garvozo.dnp3.FunctionCode;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApplicationLayerHandlerTest {

    private EmbeddedChannel channel;

    @BeforeEach
    void openChannel() {
        channel = new EmbeddedChannel(new ApplicationLayerHandler(249, Duration.ofSeconds(5), Dnp3.sharedWheelTimer()));
    }

    /**
     * A fragment as the transport layer hands it up: control, function, IIN, then objects, with the
     * extra reference that the transport layer gives it, since the handler releases it once itself.
     */
    private void receive(int control, FunctionCode function, int... objects) {
        ByteBuf fragment = Unpooled.buffer().order(ByteOrder.LITTLE_ENDIAN);
        fragment.writeByte(control).writeByte(function.getCode()).writeShort(0);
        for (int b : objects) fragment.writeByte(b);
        channel.writeInbound(fragment.retain());
    }

    private List<String> sent() {
        List<String> frames = new ArrayList<>();
        for (ByteBuf out; (out = channel.readOutbound()) != null; out.release()) {
            frames.add(ByteBufUtil.hexDump(out));
        }
        return frames;
    }

    private String received() {
        Dnp3Response response = channel.readInbound();
        return response == null ? null : response.getFunctionCode() + " " + ByteBufUtil.hexDump(response.getResponseData());
    }

    private void request() {
        channel.writeOutbound(new Dnp3Request(FunctionCode.READ, buffer -> buffer.writeBytes(new byte[] {60, 1, 6})));
        assertEquals(List.of("c0013c0106"), sent());
    }

    @Test
    void multiFragmentResponseIsAssembledAndEachFragmentConfirmed() {
        request();

        // FIR with CON, sequence 0; a middle fragment with CON, sequence 1; FIN with CON, sequence 2.
        receive(0xA0, FunctionCode.RESPONSE, 1, 2);
        receive(0x21, FunctionCode.RESPONSE, 3);
        assertNull(received());
        receive(0x62, FunctionCode.RESPONSE, 4, 5);

        assertEquals("RESPONSE 0102030405", received());
        assertEquals(List.of("c000", "c100", "c200"), sent());
    }

    @Test
    void unsolicitedResponsesAreConfirmedEachTimeAndDeliveredOnce() {
        // Sequence 15, a resent copy of it, then sequence 0 and a resent copy, all with CON.
        receive(0xFF, FunctionCode.UNSOLICITED_RESPONSE, 1);
        receive(0xFF, FunctionCode.UNSOLICITED_RESPONSE, 1);
        receive(0xF0, FunctionCode.UNSOLICITED_RESPONSE, 2);
        receive(0xF0, FunctionCode.UNSOLICITED_RESPONSE, 2);

        assertEquals(List.of("df00", "df00", "d000", "d000"), sent());
        assertEquals("UNSOLICITED_RESPONSE 01", received());
        assertEquals("UNSOLICITED_RESPONSE 02", received());
        assertNull(received());
    }

}
