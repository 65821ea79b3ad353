/*
 * Tests DataLinkCodec in embedded channels. encode pushes a DataLinkRequest through the outbound
 * side and copies the wire bytes. The tests check the header CRC, that a frame with several data
 * blocks decodes back to the same control, addresses and data, and that a flipped bit in a header
 * or block CRC raises a DecoderException.
 */
package com.garvozo.dnp3.datalink;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.codec.DecoderException;

import org.junit.jupiter.api.Test;

class DataLinkCodecTest {

    /**
     * The codec releases the request's data and the encoder then releases the request itself, so
     * the data carries the extra reference that DataLinkLayerHandler.write gives it.
     */
    private static byte[] encode(DataLinkRequest request) {
        request.retain();
        EmbeddedChannel channel = new EmbeddedChannel(new DataLinkCodec());
        channel.writeOutbound(request);
        ByteBuf out = channel.readOutbound();
        // The bytes are copied before the buffer is released, so the returned array stays valid.
        byte[] bytes = ByteBufUtil.getBytes(out);
        out.release();
        return bytes;
    }

    @Test
    void headerCarriesTheLinkCrc() {
        // Arguments are control, destination, source and data, as the decode test confirms; empty
        // data leaves the 10 header bytes alone.
        byte[] bytes = encode(new DataLinkRequest(0xC0, 1, 1024, Unpooled.EMPTY_BUFFER));

        assertEquals("056405c001000004e921", ByteBufUtil.hexDump(bytes));
    }

    @Test
    void encodedRequestDecodesToTheSameFrame() {
        byte[] data = new byte[40];
        // Bytes 0 to 39 make any lost, repeated or reordered byte across block boundaries show in
        // the comparison.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;

        byte[] wire = encode(new DataLinkRequest(0xC4, 1024, 1, Unpooled.wrappedBuffer(data)));
        // 10 header bytes, then two full 16-byte blocks and one of 8, each with its CRC.
        assertEquals(10 + 18 + 18 + 10, wire.length);

        EmbeddedChannel channel = new EmbeddedChannel(new DataLinkCodec());
        channel.writeInbound(Unpooled.wrappedBuffer(wire));
        DataLinkFrame frame = channel.readInbound();

        assertEquals(0xC4, frame.getControl());
        assertEquals(1024, frame.getDestination());
        assertEquals(1, frame.getSource());
        assertArrayEquals(data, ByteBufUtil.getBytes(frame.getData()));
        frame.release();
    }

    @Test
    void corruptedCrcsAreRefused() {
        byte[] wire = encode(new DataLinkRequest(0xC4, 1024, 1, Unpooled.wrappedBuffer(new byte[] {1, 2, 3})));

        byte[] badHeader = wire.clone();
        // Byte 8 lies in the header's CRC, the last two of its 10 bytes; the last wire byte lies
        // in the only data block's CRC. Each case uses a fresh channel.
        badHeader[8] ^= 0x01;
        assertThrows(DecoderException.class,
            () -> new EmbeddedChannel(new DataLinkCodec()).writeInbound(Unpooled.wrappedBuffer(badHeader)));

        byte[] badBlock = wire.clone();
        badBlock[wire.length - 1] ^= 0x01;
        assertThrows(DecoderException.class,
            () -> new EmbeddedChannel(new DataLinkCodec()).writeInbound(Unpooled.wrappedBuffer(badBlock)));
    }

}
