/*
 * Tests the link layer's primary and secondary stations on an embedded channel. Outstation frames
 * are built by encoding a DataLinkRequest in a separate codec channel and writing the result
 * inbound. Frames the master sends are read as hex, and controls picks out their control octets.
 * With confirmed transfer, the master resets the link before sending data, resends unanswered
 * frames after the 100 ms link timeout up to the retry count, and resets again after a NACK. As
 * secondary station it answers resets, status requests and confirmed data, passing repeated data
 * up only once.
 */
package com.garvozo.dnp3.datalink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garvozo.dnp3.Dnp3;
import com.garvozo.dnp3.datalink.util.Control;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.EncoderException;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The master's link layer (codec and handler) against frames an outstation at address 1024 sends
 * to master 1.
 */
class DataLinkLayerHandlerTest {

    private EmbeddedChannel channel;

    private void open(boolean confirmed, int retries) {
        // The link timeout is 100 ms, so the polling loops below, waiting 50 ms at a time, see
        // each resend within a few rounds.
        channel = new EmbeddedChannel(new DataLinkCodec(),
            new DataLinkLayerHandler(confirmed, Duration.ofMillis(100), Dnp3.sharedWheelTimer(), retries, 1024, 1));
    }

    private ByteBuf receive(int control, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        // The codec and the encoder each release the request, as DataLinkLayerHandler.write expects.
        EmbeddedChannel encoder = new EmbeddedChannel(new DataLinkCodec());
        // Destination 1 and source 1024 make this a frame from the outstation to the master.
        encoder.writeOutbound(new DataLinkRequest(control, 1, 1024, Unpooled.wrappedBuffer(bytes)).retain());
        ByteBuf frame = encoder.readOutbound();
        channel.writeInbound(frame);
        // The encoded frame is returned so a test can check whether the handler released it.
        return frame;
    }

    private List<String> sent() {
        List<String> frames = new ArrayList<>();
        for (ByteBuf out; (out = channel.readOutbound()) != null; out.release()) {
            frames.add(ByteBufUtil.hexDump(out));
        }
        return frames;
    }

    private static List<String> controls(List<String> frames) {
        // Hex characters 6 and 7 are the fourth octet, the control, after the two start octets and
        // the length.
        return frames.stream().map(frame -> frame.substring(6, 8)).collect(Collectors.toList());
    }

    private String passedUp() {
        ByteBuf data = channel.readInbound();
        return data == null ? null : ByteBufUtil.hexDump(data);
    }

    /**
     * Lets the link timeouts fire until the primary station gives up.
     */
    private List<String> sentUntilGivenUp() throws InterruptedException {
        List<String> frames = new ArrayList<>(sent());
        // Up to 40 waits of 50 ms, 2 seconds in all, leaves room for the first send and every
        // retry at 100 ms each; the EncoderException recorded on the channel marks when the
        // primary station stops.
        for (int wait = 0; wait < 40; wait++) {
            Thread.sleep(50);
            channel.runPendingTasks();
            frames.addAll(sent());
            try {
                channel.checkException();
            } catch (EncoderException e) {
                return frames;
            }
        }
        throw new AssertionError("the primary station never gave up");
    }

    private List<String> sentAfterALinkTimeout() throws InterruptedException {
        for (int wait = 0; wait < 40; wait++) {
            Thread.sleep(50);
            channel.runPendingTasks();
            List<String> frames = sent();
            if (!frames.isEmpty()) return frames;
        }
        throw new AssertionError("nothing was resent on the link timeout");
    }

    @Test
    void confirmedTransferResendsUnacknowledgedFramesUnchangedUpToTheRetryCount() throws Exception {
        open(true, 2);
        channel.writeOutbound(Unpooled.wrappedBuffer(new byte[] {(byte) 0xC0, 1, 2}));
        List<String> resets = sentUntilGivenUp();
        // Retry count 2 gives three sends in all: the first link reset and two repeats, none
        // answered.
        assertEquals(List.of("c0", "c0", "c0"), controls(resets));

        open(true, 2);
        channel.writeOutbound(Unpooled.wrappedBuffer(new byte[] {(byte) 0xC0, 1, 2}));
        assertEquals(List.of("c0"), controls(sent()));
        // 0x00 is an ACK from the outstation, which completes the reset so the data frame follows.
        receive(0x00);
        List<String> data = sentUntilGivenUp();
        // The data frame, control f3 with FCB and FCV set, is resent byte for byte.
        assertEquals(3, data.size());
        assertEquals("056408f3000401004742c00102c5e1", data.get(0));
        assertEquals(List.of(data.get(0), data.get(0)), data.subList(1, 3));
    }

    @Test
    void confirmedDataAnsweredWithNackIsResentAfterALinkReset() throws Exception {
        open(true, 2);
        channel.writeOutbound(Unpooled.wrappedBuffer(new byte[] {(byte) 0xC0, 1, 2}));
        receive(0x00);
        receive(0x00);
        assertEquals(List.of("c0", "f3"), controls(sent()));

        // The next frame goes out with the frame count bit clear; a third message waits behind it.
        channel.writeOutbound(Unpooled.wrappedBuffer(new byte[] {(byte) 0xC1, 3, 4}));
        // The write reports success at once, though its frame is held until the one before it is
        // acknowledged.
        assertTrue(channel.writeAndFlush(Unpooled.wrappedBuffer(new byte[] {(byte) 0xC2, 5})).isSuccess());
        assertEquals(List.of("056408d3000401001a5ac103045c56"), sent());

        // NACK with data flow control clear: the link is reset and the same data follows with
        // FCB and FCV set, resent again on the link timeout.
        receive(0x01);
        List<String> reset = sent();
        // Only the reset goes out; the data waits for its acknowledgement.
        assertEquals(1, reset.size());
        assertEquals(PrimaryFunction.ResetLinkStates, Control.getPrimaryFunction(Integer.parseInt(controls(reset).get(0), 16)));
        receive(0x00);
        assertEquals(List.of("056408f3000401004742c103045c56"), sent());
        // Left unanswered, the same frame goes out again after the link timeout.
        assertEquals(List.of("056408f3000401004742c103045c56"), sentAfterALinkTimeout());

        receive(0x00);
        // The ACK releases the third message, which goes out with control d3, the frame count bit
        // clear again.
        assertEquals(List.of("d3"), controls(sent()));
    }

    @Test
    void afterTheOutstationResetsTheLinkUnconfirmedDataPassesUp() {
        open(false, 0);

        // 0x40 is a link reset from the outstation, and the master answers with an ACK, control
        // 80.
        receive(0x40);
        assertEquals(List.of("80"), controls(sent()));
        // Function 4, unconfirmed user data, is passed up without an answer.
        receive(0x44, 0xC0, 1, 2);
        assertEquals("c00102", passedUp());
        // 0x49 requests link status and is answered with control 8b.
        receive(0x49);
        assertEquals(List.of("8b"), controls(sent()));
    }

    @Test
    void confirmedDataFromTheOutstationPassesUpOncePerFrameCountBit() {
        open(false, 0);
        receive(0x40);
        sent();

        // After the reset, the first confirmed data carries FCB set (0x73), and each later frame
        // toggles it (0x53, 0x73, 0x53); every frame, the repeat included, is acknowledged with
        // 80.
        receive(0x73, 0xC1, 0x0A);
        receive(0x53, 0xC2, 0x0B);
        receive(0x73, 0xC3, 0x0C);
        receive(0x53, 0xC4, 0x0D);
        // The repeat is not passed up, and its frame's data is released.
        assertEquals(0, receive(0x53, 0xC4, 0x0D).refCnt());

        assertEquals(List.of("80", "80", "80", "80", "80"), controls(sent()));
        assertEquals("c10a", passedUp());
        assertEquals("c20b", passedUp());
        assertEquals("c30c", passedUp());
        assertEquals("c40d", passedUp());
        assertNull(passedUp());
    }

}
