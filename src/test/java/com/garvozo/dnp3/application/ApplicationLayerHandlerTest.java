/*
 * Tests ApplicationLayerHandler in an embedded channel. The helpers write raw application
 * fragments inbound, read assembled Dnp3Response objects, and read the confirm or request frames
 * sent outbound as hex. A second handler records user events such as the fragment timer expiry.
 * The tests cover assembling a multi-fragment response with one confirm per fragment, dropping a
 * partial response once its fragment timer expires, and timing out a request written from inside a
 * response read. They also confirm every copy of a repeated unsolicited response while passing it
 * up once.
 */
package com.garvozo.dnp3.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garvozo.dnp3.Dnp3;
import com.garvozo.dnp3.FunctionCode;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApplicationLayerHandlerTest {

    private EmbeddedChannel channel;
    private final List<Object> events = new ArrayList<>();
    /**
     * A test sets this to make the next inbound response trigger one request from inside
     * channelRead; it is cleared before the write, so only one request follows.
     */
    private boolean requestOnResponse;

    @BeforeEach
    void openChannel() {
        open(Duration.ofSeconds(5));
    }

    /**
     * The handler behind it stands where the master's does: it records the events and, when asked,
     * sends the next request from within the response's read.
     */
    private void open(Duration fragmentTimeout) {
        channel = new EmbeddedChannel(new ApplicationLayerHandler(249, fragmentTimeout, Dnp3.sharedWheelTimer()),
            new ChannelInboundHandlerAdapter() {
                @Override
                public void channelRead(ChannelHandlerContext ctx, Object msg) {
                    if (requestOnResponse) {
                        requestOnResponse = false;
                        ctx.writeAndFlush(new Dnp3Request(FunctionCode.READ, buffer -> buffer.writeBytes(new byte[] {60, 1, 6})));
                    }
                    // The response is still passed on, so received() reads it after the new
                    // request has already gone out.
                    ctx.fireChannelRead(msg);
                }

                @Override
                public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
                    events.add(evt);
                }
            });
    }

    /**
     * A fragment as the transport layer hands it up: control, function, IIN, then objects.
     */
    private void receive(int control, FunctionCode function, int... objects) {
        ByteBuf fragment = Unpooled.buffer().order(ByteOrder.LITTLE_ENDIAN);
        // IIN is written as two zero octets, so no indication bit is set in any test fragment.
        fragment.writeByte(control).writeByte(function.getCode()).writeShort(0);
        for (int b : objects) fragment.writeByte(b);
        channel.writeInbound(fragment);
    }

    private List<String> sent() {
        List<String> frames = new ArrayList<>();
        // Each frame is released after its hex dump, and the loop stops at the first empty read,
        // so one call drains every frame sent so far.
        for (ByteBuf out; (out = channel.readOutbound()) != null; out.release()) {
            frames.add(ByteBufUtil.hexDump(out));
        }
        return frames;
    }

    private String received() {
        Dnp3Response response = channel.readInbound();
        return response == null ? null : response.getFunctionCode() + " " + ByteBufUtil.hexDump(response.getResponseData());
    }

    private void request(int sequence) {
        // The expected frame is the control octet with FIR and FIN set and the sequence in its low
        // four bits, function 01 for READ, then the three object header bytes; for sequence 1 that
        // gives c1013c0106.
        channel.writeOutbound(new Dnp3Request(FunctionCode.READ, buffer -> buffer.writeBytes(new byte[] {60, 1, 6})));
        assertEquals(List.of(String.format("c%x013c0106", sequence)), sent());
    }

    private void awaitFragmentTimeout() throws InterruptedException {
        // 600 ms is three times the 200 ms timeout the timer tests use; runPendingTasks then runs
        // the work queued on the embedded channel, which runs nothing on its own.
        Thread.sleep(600);
        channel.runPendingTasks();
    }

    @Test
    void multiFragmentResponseIsAssembledAndEachFragmentConfirmed() {
        request(0);

        // FIR with CON, sequence 0; a middle fragment with CON, sequence 1; FIN with CON, sequence 2.
        receive(0xA0, FunctionCode.RESPONSE, 1, 2);
        receive(0x21, FunctionCode.RESPONSE, 3);
        // No FIN has arrived yet, so nothing is passed up after two fragments.
        assertNull(received());
        receive(0x62, FunctionCode.RESPONSE, 4, 5);

        assertEquals("RESPONSE 0102030405", received());
        // Each confirm is control 0xC0 plus the fragment's sequence, then function 00, one for
        // every fragment that carried CON.
        assertEquals(List.of("c000", "c100", "c200"), sent());
    }

    @Test
    void fragmentsOfAResponseThatTimedOutAreDropped() throws Exception {
        open(Duration.ofMillis(200));
        request(0);
        receive(0x80, FunctionCode.RESPONSE, 1, 2);
        awaitFragmentTimeout();
        // The partial fragment had no CON, so nothing was confirmed; only the expiry event is
        // recorded.
        assertEquals(List.of(Dnp3ChannelEvent.FRAGMENT_TIMER_EXPIRED), events);

        request(1);
        receive(0x81, FunctionCode.RESPONSE, 3);
        receive(0x42, FunctionCode.RESPONSE, 4);
        // Bytes 01 02 of the expired fragment are gone: only the fragments that began a new
        // response after request(1) are assembled.
        assertEquals("RESPONSE 0304", received());
    }

    @Test
    void aRequestSentWhileReadingAResponseStillTimesOut() throws Exception {
        open(Duration.ofMillis(200));
        request(0);
        requestOnResponse = true;
        // 0xC0 is a single FIR and FIN fragment without CON, so it is delivered at once, and the
        // request written during its read goes out with sequence 1.
        receive(0xC0, FunctionCode.RESPONSE, 1);
        assertEquals("RESPONSE 01", received());
        assertEquals(List.of("c1013c0106"), sent());

        awaitFragmentTimeout();
        // That request's response never comes, so its fragment timer still fires.
        assertEquals(List.of(Dnp3ChannelEvent.FRAGMENT_TIMER_EXPIRED), events);
    }

    @Test
    void unsolicitedResponsesAreConfirmedEachTimeAndDeliveredOnce() {
        // Sequence 15, a resent copy of it, then sequence 0 and a resent copy, all with CON.
        receive(0xFF, FunctionCode.UNSOLICITED_RESPONSE, 1);
        receive(0xFF, FunctionCode.UNSOLICITED_RESPONSE, 1);
        receive(0xF0, FunctionCode.UNSOLICITED_RESPONSE, 2);
        receive(0xF0, FunctionCode.UNSOLICITED_RESPONSE, 2);

        // 0xFF and 0xF0 set FIR, FIN, CON and UNS, so each confirm is 0xD0 plus the sequence, then
        // function 00; the copies are confirmed again but not delivered again.
        assertEquals(List.of("df00", "df00", "d000", "d000"), sent());
        assertEquals("UNSOLICITED_RESPONSE 01", received());
        assertEquals("UNSOLICITED_RESPONSE 02", received());
        assertNull(received());
    }

}
