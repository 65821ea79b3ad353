package com.garvozo.dnp3.datalink;

import com.garvozo.dnp3.datalink.util.CrcUtil;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.CompositeByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageCodec;
import io.netty.handler.codec.DecoderException;

import java.nio.ByteOrder;
import java.util.List;

/**
 * Frames are a 10-byte header (8 bytes plus CRC) followed by data in blocks of up to 16 bytes,
 * each block followed by its own 2-byte CRC. Multi-byte fields are little-endian.
 */
public class DataLinkCodec extends ByteToMessageCodec<DataLinkRequest> {

    public static final int DNP3_MAGIC_BYTES = 0x6405;
    public static final int HEADER_SIZE = 8;
    private static final int HEADER_DATA_SIZE = 5;
    public static final int FRAME_SIZE_OFFSET = 2;
    public static final int DATA_BLOCK_SIZE = 16;
    public static final int CRC_SIZE = 2;
    public static final int ADDR_START_RANGE = 0x0000;
    public static final int ADDR_END_RANGE = 0xFFEF;
    private static final int BROADCAST_START_RANGE = 0xFFFD;
    private static final int BROADCAST_END_RANGE = 0xFFFF;
    private static final int SELF_ADDR = 0xFFFC;

    @Override
    protected void encode(ChannelHandlerContext ctx, DataLinkRequest req, ByteBuf out) throws Exception {
        final ByteBuf segment = req.getData();

        // Write header.
        ByteBuf headerBuffer = ctx.alloc().buffer();

        // The magic value is written low byte first, so 0x6405 goes on the wire as 0x05 0x64.
        headerBuffer.writeByte(DNP3_MAGIC_BYTES).
                writeByte(DNP3_MAGIC_BYTES >> 8);
        // The length byte counts control, destination and source (5 bytes) plus user data, but no
        // CRCs. For example, 20 data bytes give 25.
        headerBuffer.writeByte(segment.readableBytes() + HEADER_DATA_SIZE);
        headerBuffer.writeByte(req.getControl());
        headerBuffer.writeByte(req.getDestination()).
                writeByte(req.getDestination() >> 8);
        headerBuffer.writeByte(req.getSource()).
                writeByte(req.getSource() >> 8);

        // The CRC covers the first 8 header bytes only and is appended low byte first.
        int headerCrc = CrcUtil.computeCrc(headerBuffer, HEADER_SIZE);
        headerBuffer.writeByte(headerCrc).
                writeByte(headerCrc >> 8);

        out.writeBytes(headerBuffer);

        // Write data.
        while (segment.isReadable()) {
            int toWrite = Math.min(segment.readableBytes(), DATA_BLOCK_SIZE);

            // The CRC is computed before writeBytes advances the reader index, so it must cover
            // the same toWrite bytes that are about to be copied.
            int blockCrc = CrcUtil.computeCrc(segment, toWrite);
            out.writeBytes(segment, toWrite);
            out.writeByte(blockCrc).
                    writeByte(blockCrc >> 8);
        }

        // The encoder releases the request's data buffer. Callers hand ownership of it to this
        // codec.
        headerBuffer.release();
        segment.release();
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        in = in.order(ByteOrder.LITTLE_ENDIAN);

        // The frame size is always computed from the current reader index, so each loop pass looks
        // at the next unread frame.
        int startingIndex = in.readerIndex();
        // The loop waits until the whole frame, including every block CRC, is buffered. A partial
        // frame stays in the buffer for the next call.
        while (in.readableBytes() >= HEADER_SIZE && in.readableBytes() >= calculateFrameSize(in, startingIndex)) {
            out.add(decodeFrame(ctx, in));
            startingIndex = in.readerIndex();
        }
    }

    /**
     * Reads exactly one frame and advances the reader past it. Any CRC, magic, length or address
     * failure throws DecoderException.
     */
    private static DataLinkFrame decodeFrame(ChannelHandlerContext ctx, ByteBuf in) {
        // Peek and check CRC.
        if (!CrcUtil.verifyCrc(in, HEADER_SIZE))
            throw new DecoderException("header CRC check failed");

        // Check the magic bytes.
        if (in.readShort() != DNP3_MAGIC_BYTES)
            throw new DecoderException("header did not start with magic bytes");

        // Read frame size; it must at least cover the control, destination and source fields.
        int length = in.readUnsignedByte();

        if (length < HEADER_DATA_SIZE)
            throw new DecoderException("frame length less than " + HEADER_DATA_SIZE);

        // Read the control.
        int control = in.readUnsignedByte();

        // Read the destination.
        int destination = in.readUnsignedShort();

        // Read the source.
        int source = in.readUnsignedShort();

        // Source must be an ordinary address, 0x0000 to 0xFFEF. Self and broadcast addresses are
        // rejected.
        if (!verifySource(source))
            throw new DecoderException("source address not in acceptable range");

        // Destination may also be 0xFFFC (self) or 0xFFFD to 0xFFFF (broadcast).
        if (!verifyDestination(destination))
            throw new DecoderException("destination address not in acceptable range");

        // Skip header crc.
        in.skipBytes(CRC_SIZE);

        // Read the data.
        // Length counts the 5 header bytes after it (control, destination, source) plus the data, so the data
        // length is the frame length minus 5.
        final int dataLength = length - HEADER_DATA_SIZE;
        final ByteBuf data;
        // A frame of length exactly 5 carries no data, so a shared empty buffer is used and
        // nothing is allocated.
        if (dataLength > 0) {
            data = readData(ctx, in, dataLength);
        } else {
            data = Unpooled.EMPTY_BUFFER;
        }

        return new DataLinkFrame(control, destination, source, data);
    }

    /**
     * Reads dataLength bytes spread over 16-byte blocks, checking and then dropping each block's
     * CRC. Slices are retained because they share memory with the input buffer.
     */
    private static ByteBuf readData(ChannelHandlerContext ctx, ByteBuf in, int dataLength) {
        CompositeByteBuf data = ctx.alloc().compositeBuffer();

        int bytesLeft = dataLength;
        while (bytesLeft >= DATA_BLOCK_SIZE) {
            if (!CrcUtil.verifyCrc(in, DATA_BLOCK_SIZE)) {
                data.release();
                throw new DecoderException("data block CRC check failed");
            }

            // The slice is retained because the input buffer may be released once decoding
            // finishes.
            data.addComponent(in.readSlice(DATA_BLOCK_SIZE).retain());
            // Skip CRC bytes.
            in.skipBytes(CRC_SIZE);

            bytesLeft -= DATA_BLOCK_SIZE;
        }

        if (bytesLeft > 0) {
            if (!CrcUtil.verifyCrc(in, bytesLeft)) {
                data.release();
                throw new DecoderException("data block CRC check failed");
            }

            data.addComponent(in.readSlice(bytesLeft).retain());
            // Skip CRC bytes.
            in.skipBytes(CRC_SIZE);
        }

        // addComponent does not move the writer index, so the indices are set here to expose all
        // dataLength bytes.
        return data.readerIndex(0).writerIndex(dataLength);
    }

    /**
     * Calculates the size of the incoming DNP3 frame.
     * <p>
     * The size is determined first by reading the frame header and the frame length field. The frame length indicates
     * the size of the message, sans the header itself and CRCs. From there, the size of the CRCs is computed by
     * dividing the frame length by the frame block size and each block has a 2-byte CRC.
     *
     * @param in            the buffer to be decoded.
     * @param startingIndex the start index of the first DNP3 frame.
     * @return the calculated frame size in bytes.
     */
    int calculateFrameSize(ByteBuf in, int startingIndex) {
        // The byte at offset 2 is read without moving the reader index.
        int reportedFrameLength = in.getUnsignedByte(startingIndex + FRAME_SIZE_OFFSET);

        // The size of the data block.
        int dataLength = Math.max(reportedFrameLength - HEADER_DATA_SIZE, 0);

        // The size of a complete block of data; some frames contain multiple blocks.
        int dataBlockCount = dataLength / DATA_BLOCK_SIZE;
        int partialDataBlockLength = dataLength % DATA_BLOCK_SIZE;
        int partialDataBlockCrcLength = partialDataBlockLength > 0 ? CRC_SIZE : 0;

        // For example, a length of 25 gives 20 data bytes: 10 + (1 × 18) + (4 + 2) = 34 bytes on
        // the wire.
        return HEADER_SIZE + CRC_SIZE // length of header and CRC
                // for every DATA_BLOCK_SIZE bytes of data, there's a 2-byte CRC
                + (dataBlockCount * (DATA_BLOCK_SIZE + CRC_SIZE))
                // and the last partial data block, if it exists
                + (partialDataBlockLength + partialDataBlockCrcLength);
    }

    private static boolean verifySource(int source) {
        // Source address filter.
        return !(source < ADDR_START_RANGE || source > ADDR_END_RANGE);

    }

    private static boolean verifyDestination(int destination) {
        // Destination address filter.
        if (destination < ADDR_START_RANGE)
            return false;

        // Rejects 0xFFF0 to 0xFFFB. The upper bound check can never fail, because the value comes
        // from an unsigned short.
        if ((destination > ADDR_END_RANGE) && ((destination < SELF_ADDR) || (destination > BROADCAST_END_RANGE)))
            return false;

        return true;
    }

}
