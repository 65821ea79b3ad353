/*
 * Runs a DNP3 master over a Netty TCP client: a persistent ChannelFsm opens channels through
 * bootstrap, and each channel is built as data link, transport and application layers ending in
 * Dnp3MasterHandler. Every request goes through writeToChannel, which waits on a one-permit
 * prioritizing semaphore and then stores the request in pendingRequest before writing it. Channel
 * callbacks settle that pending request. A RESPONSE completes it, while a fragment timeout, an
 * inactive channel or an exception fails it, and each path releases the permit. Unsolicited
 * responses go to the DataManager instead, and every received response's internal indications go
 * to the indicator listeners. The public read, write, freeze and operate methods only build header
 * and object encoders, and the typed read methods decode the validated response data into point
 * lists.
 */
package com.garvozo.dnp3.master;

import com.digitalpetri.fsm.FsmContext;
import com.digitalpetri.netty.fsm.ChannelActions;
import com.digitalpetri.netty.fsm.ChannelFsm;
import com.digitalpetri.netty.fsm.ChannelFsmConfig;
import com.digitalpetri.netty.fsm.ChannelFsmFactory;
import com.digitalpetri.netty.fsm.Event;
import com.digitalpetri.netty.fsm.State;
import com.google.common.collect.Lists;
import com.garvozo.dnp3.FunctionCode;
import com.garvozo.dnp3.InternalIndicator;
import com.garvozo.dnp3.PrefixType;
import com.garvozo.dnp3.application.ApplicationLayerHandler;
import com.garvozo.dnp3.application.Dnp3ChannelEvent;
import com.garvozo.dnp3.application.Dnp3Request;
import com.garvozo.dnp3.application.Dnp3Response;
import com.garvozo.dnp3.datalink.DataLinkCodec;
import com.garvozo.dnp3.datalink.DataLinkLayerHandler;
import com.garvozo.dnp3.master.events.DataManager;
import com.garvozo.dnp3.master.points.AnalogInputDecoder;
import com.garvozo.dnp3.master.points.AnalogOutputDecoder;
import com.garvozo.dnp3.master.points.BinaryOutputDecoder;
import com.garvozo.dnp3.master.points.CounterDecoder;
import com.garvozo.dnp3.master.points.DoubleBitBinaryInputDecoder;
import com.garvozo.dnp3.master.points.FrozenAnalogInputDecoder;
import com.garvozo.dnp3.master.points.FrozenCounterDecoder;
import com.garvozo.dnp3.master.points.OctetStringDecoder;
import com.garvozo.dnp3.master.points.SingleBitBinaryInputDecoder;
import com.garvozo.dnp3.master.util.PrioritizingAsyncSemaphore;
import com.garvozo.dnp3.objects.Dnp3Object;
import com.garvozo.dnp3.objects.Dnp3ObjectContainer;
import com.garvozo.dnp3.objects.Dnp3ObjectHeader;
import com.garvozo.dnp3.objects.g50.Group50Variation2;
import com.garvozo.dnp3.objects.header.AbstractRange;
import com.garvozo.dnp3.objects.header.Count1;
import com.garvozo.dnp3.objects.header.StartStopIndex1;
import com.garvozo.dnp3.objects.header.StartStopIndex2;
import com.garvozo.dnp3.objects.header.StartStopIndex4;
import com.garvozo.dnp3.objects.serialization.Dnp3Serializer;
import com.garvozo.dnp3.objects.serialization.ObjectDecoder;
import com.garvozo.dnp3.objects.serialization.ObjectEncoder;
import com.garvozo.dnp3.objects.serialization.SerializationException;
import com.garvozo.dnp3.objects.serialization.SerializerRegistry;
import com.garvozo.dnp3.points.AnalogInput;
import com.garvozo.dnp3.points.AnalogOutput;
import com.garvozo.dnp3.points.BinaryOutput;
import com.garvozo.dnp3.points.Counter;
import com.garvozo.dnp3.points.DoubleBitBinaryInput;
import com.garvozo.dnp3.points.FrozenAnalogInput;
import com.garvozo.dnp3.points.FrozenCounter;
import com.garvozo.dnp3.points.OctetString;
import com.garvozo.dnp3.points.SingleBitBinaryInput;
import com.garvozo.dnp3.transport.TransportLayerHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.PooledByteBufAllocator;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Dnp3Master {
    private final Logger logger = LoggerFactory.getLogger("dnp3.Master");

    /**
     * Created with a single permit. writeToChannel holds the permit from before the write until
     * onChannelRead or cancelPendingRequest releases it, so pendingRequest only ever names the
     * request currently on the wire.
     */
    private final PrioritizingAsyncSemaphore semaphore;
    /**
     * Volatile because it is set in the permit callback and read or cleared in channel callbacks.
     * Each reader copies it into a local before the null check, so a concurrent clear cannot cause
     * a null dereference halfway through.
     */
    private volatile PendingRequest pendingRequest = null;

    /**
     * Wrapped as a synchronized set because callers add and remove listeners while the FSM and
     * channel callbacks iterate it with forEach.
     */
    private final Set<Dnp3MasterConnectionListener> connectionListeners = Collections.synchronizedSet(new HashSet<>());
    /**
     * Copy-on-write, so the loop in onChannelRead iterates a snapshot even if a listener is added
     * or removed during dispatch.
     */
    private final List<IndicatorListener> indicatorListeners = Lists.newCopyOnWriteArrayList();

    private final DataManager dataManager;
    private final ChannelFsm channelFsm;
    private final Dnp3MasterConfig config;
    /**
     * Set by disconnect and cleared when the disconnect completes or when connect is called. While
     * it is set, writeToChannel rejects new requests and also drops any request still waiting for
     * a channel.
     */
    private final AtomicBoolean shuttingDown = new AtomicBoolean();


    public Dnp3Master(Dnp3MasterConfig config) {
        this.config = config;

        // The FSM delegates channel creation and teardown to Dnp3ChannelActions and runs on the
        // configured executor and scheduler. The persistent and non-lazy settings keep it opening
        // and reopening the channel itself, instead of waiting for a request to ask for one.
        ChannelFsmConfig fsmConfig = ChannelFsmConfig.newBuilder()
            .setPersistent(true)
            .setLazy(false)
            .setChannelActions(new Dnp3ChannelActions())
            .setExecutor(config.getExecutor())
            .setScheduler(config.getScheduledExecutor())
            .setLoggerName("dnp3.ChannelFsm")
            .build();

        channelFsm = ChannelFsmFactory.newChannelFsm(fsmConfig);
        dataManager = new DataManager();
        // The semaphore's callbacks run on the same executor as the FSM.
        semaphore = new PrioritizingAsyncSemaphore(1, config.getExecutor());
    }

    /**
     * Clears shuttingDown first so requests are accepted again. The returned future completes with
     * this master whether the FSM connect succeeds or fails; connect errors reach callers only
     * through the connection listeners that Dnp3ChannelActions notifies.
     */
    public CompletableFuture<Dnp3Master> connect() {
        shuttingDown.set(false);
        CompletableFuture<Dnp3Master> future = new CompletableFuture<Dnp3Master>();
        channelFsm.connect().whenComplete((r, ex) -> future.complete(this));
        return future;
    }

    /**
     * The flag is raised before the FSM disconnect starts so requests made during teardown fail at
     * once. It is lowered again once the disconnect finishes, whatever its outcome.
     */
    public CompletableFuture<Dnp3Master> disconnect() {
        shuttingDown.set(true);
        CompletableFuture<Dnp3Master> future = new CompletableFuture<Dnp3Master>();
        channelFsm.disconnect().whenComplete((r, ex) -> {
            shuttingDown.set(false);
            future.complete(this);
        });
        return future;
    }

    public Dnp3MasterConfig getConfig() {
        return config;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    /**
     * Returns the FSM state's string form, which tracks the channel lifecycle rather than any DNP3
     * session state.
     */
    public String getStatus() {
        return channelFsm.getState().toString();
    }

    public void addConnectionListener(Dnp3MasterConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(Dnp3MasterConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addIndicatorListener(IndicatorListener listener) {
        indicatorListeners.add(listener);
    }

    public void removeIndicatorListener(IndicatorListener listener) {
        indicatorListeners.remove(listener);
    }


    // -----------------------
    // Unsolicited
    // -----------------------

    public CompletableFuture<Dnp3Response> enableUnsolicited(EnumSet<Dnp3Class> classes) {
        // Produces one header per class in the set. An empty set gives a request with no object
        // headers.
        List<Dnp3ObjectHeader> headers = classes.stream().map(Dnp3Class::getHeader).collect(Collectors.toList());
        return enableUnsolicited(headers);
    }

    public CompletableFuture<Dnp3Response> enableUnsolicited(List<Dnp3ObjectHeader> headers) {
        return modifyUnsolicited(headers, FunctionCode.ENABLE_UNSOLICITED);
    }

    public CompletableFuture<Dnp3Response> disableUnsolicited(EnumSet<Dnp3Class> classes) {
        List<Dnp3ObjectHeader> headers = classes.stream().map(Dnp3Class::getHeader).collect(Collectors.toList());
        return disableUnsolicited(Lists.newArrayList(headers));
    }

    public CompletableFuture<Dnp3Response> disableUnsolicited(List<Dnp3ObjectHeader> headers) {
        return modifyUnsolicited(headers, FunctionCode.DISABLE_UNSOLICITED);
    }

    /**
     * Encodes only the object headers with no objects after them. The request is not marked
     * priority, so it queues behind other normal requests.
     */
    private CompletableFuture<Dnp3Response> modifyUnsolicited(List<Dnp3ObjectHeader> headers, FunctionCode functionCode) {
        logger.trace("Modifying unsolicited: {}", functionCode);
        List<Dnp3Request.Dnp3ObjectEncoder> encoders = headers.stream()
            .map(header -> (Dnp3Request.Dnp3ObjectEncoder) (buffer) -> Dnp3ObjectHeader.encode(header, buffer))
            .collect(Collectors.toList());

        return writeToChannel(new Dnp3Request(functionCode, encoders));
    }


    // -------------------------------
    // Point read methods
    // -------------------------------

    // Analog Input
    public CompletableFuture<List<AnalogInput>> readAnalogInputs(int startIndex, int stopIndex) {
        // Passes variation 0 as the default. The range and header are built by the three-argument
        // overload.
        return readAnalogInputs(startIndex, stopIndex, 0);
    }
    /**
     * The range width comes from getIndexRange and the header uses group 30 with packed, unindexed
     * objects.
     */
    public CompletableFuture<List<AnalogInput>> readAnalogInputs(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(30, variation, PrefixType.PACKED_NO_INDEX, range);
        return readAnalogInputs(requestHeader);
    }

    /**
     * Sends a normal-priority READ, then validateResponse fails the future on a wrong function
     * code or error indications. The loop then walks the response data header by header, turning
     * each header's objects into AnalogInput values through one decoder reused for the whole
     * response.
     */
    public CompletableFuture<List<AnalogInput>> readAnalogInputs(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<AnalogInput> analogInputs = Lists.newArrayList();

            try {
                AnalogInputDecoder decoder = new AnalogInputDecoder();
                ByteBuf buffer = response.getResponseData();

                // The loop ends only when the buffer is drained, so the header decode and the
                // object decode together must consume every byte of each object block.
                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    analogInputs.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return analogInputs;
        });
    }

    // Analog Output
    public CompletableFuture<List<AnalogOutput>> readAnalogOutputs(int startIndex, int stopIndex) {
        // Same default variation as the analog input reader.
        return readAnalogOutputs(startIndex, stopIndex, 0);
    }
    public CompletableFuture<List<AnalogOutput>> readAnalogOutputs(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        // Group 40, packed, with the width chosen from the indexes.
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(40, variation, PrefixType.PACKED_NO_INDEX, range);
        return readAnalogOutputs(requestHeader);
    }

    /**
     * Follows the same validate-then-decode loop as readAnalogInputs, using an
     * AnalogOutputDecoder.
     */
    public CompletableFuture<List<AnalogOutput>> readAnalogOutputs(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<AnalogOutput> analogOutputs = Lists.newArrayList();

            try {
                AnalogOutputDecoder decoder = new AnalogOutputDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    analogOutputs.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return analogOutputs;
        });
    }

    // Binary Output
    public CompletableFuture<List<BinaryOutput>> readBinaryOutputs(int startIndex, int stopIndex) {
        return readBinaryOutputs(startIndex, stopIndex, 0);
    }
    /**
     * Builds a group 10 header over the computed range.
     */
    public CompletableFuture<List<BinaryOutput>> readBinaryOutputs(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(10, variation, PrefixType.PACKED_NO_INDEX, range);
        return readBinaryOutputs(requestHeader);
    }

    /**
     * Decodes every object block in the response with a BinaryOutputDecoder and concatenates the
     * results in response order.
     */
    public CompletableFuture<List<BinaryOutput>> readBinaryOutputs(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<BinaryOutput> binaryOutputs = Lists.newArrayList();

            try {
                BinaryOutputDecoder decoder = new BinaryOutputDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    binaryOutputs.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return binaryOutputs;
        });
    }

    // Counter
    public CompletableFuture<List<Counter>> readCounters(int startIndex, int stopIndex) {
        return readCounters(startIndex, stopIndex, 0);
    }
    /**
     * Group 20 header; the variation chooses the encoding the outstation is asked to return.
     */
    public CompletableFuture<List<Counter>> readCounters(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(20, variation, PrefixType.PACKED_NO_INDEX, range);
        return readCounters(requestHeader);
    }

    /**
     * Same loop as the other readers. Points from several headers in one response end up in one
     * list.
     */
    public CompletableFuture<List<Counter>> readCounters(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<Counter> counters = Lists.newArrayList();

            try {
                CounterDecoder decoder = new CounterDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    counters.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return counters;
        });
    }

    // Double Bit Binary Input
    public CompletableFuture<List<DoubleBitBinaryInput>> readDoubleBitBinaryInputs(int startIndex, int stopIndex) {
        return readDoubleBitBinaryInputs(startIndex, stopIndex, 0);
    }
    /**
     * Group 3 header over the computed range.
     */
    public CompletableFuture<List<DoubleBitBinaryInput>> readDoubleBitBinaryInputs(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(3, variation, PrefixType.PACKED_NO_INDEX, range);
        return readDoubleBitBinaryInputs(requestHeader);
    }

    /**
     * Decodes double-bit inputs with the shared loop, so errors give a partial list.
     */
    public CompletableFuture<List<DoubleBitBinaryInput>> readDoubleBitBinaryInputs(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<DoubleBitBinaryInput> binaryInputs = Lists.newArrayList();

            try {
                DoubleBitBinaryInputDecoder decoder = new DoubleBitBinaryInputDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    binaryInputs.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return binaryInputs;
        });
    }

    // Frozen Analog Input
    public CompletableFuture<List<FrozenAnalogInput>> readFrozenAnalogInputs(int startIndex, int stopIndex) {
        return readFrozenAnalogInputs(startIndex, stopIndex, 0);
    }
    /**
     * Group 31 header over the computed range.
     */
    public CompletableFuture<List<FrozenAnalogInput>> readFrozenAnalogInputs(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(31, variation, PrefixType.PACKED_NO_INDEX, range);
        return readFrozenAnalogInputs(requestHeader);
    }

    /**
     * Same read, validate and decode pattern, using FrozenAnalogInputDecoder.
     */
    public CompletableFuture<List<FrozenAnalogInput>> readFrozenAnalogInputs(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<FrozenAnalogInput> analogInputs = Lists.newArrayList();

            try {
                FrozenAnalogInputDecoder decoder = new FrozenAnalogInputDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    analogInputs.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return analogInputs;
        });

    }

    // Frozen Counter
    public CompletableFuture<List<FrozenCounter>> readFrozenCounters(int startIndex, int stopIndex) {
        return readFrozenCounters(startIndex, stopIndex, 0);
    }
    /**
     * Group 21 header over the computed range.
     */
    public CompletableFuture<List<FrozenCounter>> readFrozenCounters(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(21, variation, PrefixType.PACKED_NO_INDEX, range);
        return readFrozenCounters(requestHeader);
    }

    /**
     * Same pattern, using FrozenCounterDecoder. The list keeps the order of the points in the
     * response.
     */
    public CompletableFuture<List<FrozenCounter>> readFrozenCounters(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<FrozenCounter> counters = Lists.newArrayList();

            try {
                FrozenCounterDecoder decoder = new FrozenCounterDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    counters.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return counters;
        });
    }

    // Octet String
    public CompletableFuture<List<OctetString>> readOctetStrings(int startIndex, int stopIndex) {
        // Unlike the other readers, this default is variation 255 rather than 0.
        return readOctetStrings(startIndex, stopIndex, 255);
    }
    public CompletableFuture<List<OctetString>> readOctetStrings(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        // Group 110 header; the range is built the same way as for the other point types.
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(110, variation, PrefixType.PACKED_NO_INDEX, range);
        return readOctetStrings(requestHeader);
    }

    /**
     * Same pattern, using OctetStringDecoder.
     */
    public CompletableFuture<List<OctetString>> readOctetStrings(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<OctetString> strings = Lists.newArrayList();

            try {
                OctetStringDecoder decoder = new OctetStringDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    strings.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return strings;
        });
    }

    // Single Bit Binary Input
    public CompletableFuture<List<SingleBitBinaryInput>> readSingleBitBinaryInputs(int startIndex, int stopIndex) {
        return readSingleBitBinaryInputs(startIndex, stopIndex, 0);
    }
    /**
     * Group 1 header over the computed range.
     */
    public CompletableFuture<List<SingleBitBinaryInput>> readSingleBitBinaryInputs(int startIndex, int stopIndex, int variation) {
        AbstractRange range = getIndexRange(startIndex, stopIndex);
        Dnp3ObjectHeader requestHeader = new Dnp3ObjectHeader(1, variation, PrefixType.PACKED_NO_INDEX, range);
        return readSingleBitBinaryInputs(requestHeader);
    }

    /**
     * Same pattern, using SingleBitBinaryInputDecoder.
     */
    public CompletableFuture<List<SingleBitBinaryInput>> readSingleBitBinaryInputs(Dnp3ObjectHeader... headers) {
        return read(headers).thenCompose(response -> validateResponse(FunctionCode.RESPONSE, response)).thenApply(response -> {
            List<SingleBitBinaryInput> binaryInputs = Lists.newArrayList();

            try {
                SingleBitBinaryInputDecoder decoder = new SingleBitBinaryInputDecoder();
                ByteBuf buffer = response.getResponseData();

                while (buffer.readableBytes() > 0) {
                    Dnp3ObjectHeader header = Dnp3ObjectHeader.decode(buffer);
                    List<Dnp3ObjectContainer<?>> containers = ObjectDecoder.decode(header, buffer);
                    binaryInputs.addAll(decoder.decode(containers));
                }
            } catch (SerializationException e) {
                logger.error("Error decoding response: {}", e.getMessage(), e);
            }

            return binaryInputs;
        });
    }

    /**
     * Picks the narrowest start/stop range that fits both indexes. For example, 0..100 gives
     * StartStopIndex1, 10..300 gives StartStopIndex2 because 300 exceeds 255, and 0..70000 gives
     * StartStopIndex4.
     */
    private AbstractRange getIndexRange(int startIndex, int stopIndex) {
        AbstractRange range;

        if (startIndex <= 255 && stopIndex <= 255) {
            range = new StartStopIndex1(startIndex, stopIndex);
        } else if (startIndex <= 65535 && stopIndex <= 65535) {
            range = new StartStopIndex2(startIndex, stopIndex);
        } else {
            range = new StartStopIndex4(startIndex, stopIndex);
        }
        return range;
    }

    /**
     * Returns an already-settled future, so it can be used directly in thenCompose. A function
     * code other than the expected one fails first. After that, only three indications count as
     * errors here; others such as DEVICE_TROUBLE pass, which differs from isErrorIndicated.
     */
    private CompletableFuture<Dnp3Response> validateResponse(FunctionCode expectedFunction, Dnp3Response response) {

        if (response.getFunctionCode() != expectedFunction) {
            CompletableFuture<Dnp3Response> future = new CompletableFuture<>();
            String message = "expected " + expectedFunction + ", received " + response.getFunctionCode();
            logger.error("Received unexpected function code when validating response: {}", message);
            future.completeExceptionally(new Exception(message));
            return future;
        }

        EnumSet<InternalIndicator> indicators = InternalIndicator.fromBits(response.getInternalIndications());

        boolean badInternalIndicators = false;
        // Every indication found adds its own tag. For example, with OBJECT_UNKNOWN and
        // PARAMETER_ERROR set, the failure message is "Invalid response: Internal indicators -
        // {Object Unknown} {Parameter Error} ".
        StringBuilder indicatorMessages = new StringBuilder("Invalid response: Internal indicators - ");

        if (indicators.contains(InternalIndicator.NO_FUNC_CODE_SUPPORT)) {
            indicatorMessages.append("{No Function Code Support} ");
            badInternalIndicators = true;
        }
        if (indicators.contains(InternalIndicator.OBJECT_UNKNOWN)) {
            indicatorMessages.append("{Object Unknown} ");
            badInternalIndicators = true;
        }
        if (indicators.contains(InternalIndicator.PARAMETER_ERROR)) {
            indicatorMessages.append("{Parameter Error} ");
            badInternalIndicators = true;
        }

        // The indication failure is not logged here, unlike the function code mismatch above.
        if (badInternalIndicators) {
            CompletableFuture<Dnp3Response> future = new CompletableFuture<>();
            future.completeExceptionally(new Exception(indicatorMessages.toString()));
            return future;
        } else {
            return CompletableFuture.completedFuture(response);
        }
    }


    // -----------------------
    // Read
    // -----------------------

    public CompletableFuture<Dnp3Response> read(Dnp3ObjectHeader... headers) {
        // The varargs form always sends a normal-priority request.
        return read(Lists.newArrayList(headers), false);
    }

    /**
     * Each header is written without objects. isPriority decides whether writeToChannel takes the
     * permit with priorityAcquire or with acquire.
     */
    public CompletableFuture<Dnp3Response> read(List<Dnp3ObjectHeader> headers, boolean isPriority) {
        List<Dnp3Request.Dnp3ObjectEncoder> encoders = headers.stream()
            .map(header -> (Dnp3Request.Dnp3ObjectEncoder) (buffer) -> Dnp3ObjectHeader.encode(header, buffer))
            .collect(Collectors.toList());

        return writeToChannel(new Dnp3Request(FunctionCode.READ, encoders, isPriority));
    }

    // -----------------------
    // Write
    // -----------------------

    public CompletableFuture<Dnp3Response> write(Dnp3ObjectHeader header, Dnp3Object... objects) {
        // The encoder runs later, when the request is encoded for the channel. It writes the
        // header, then each object through the serializer registered for that object's group and
        // variation.
        Dnp3Request.Dnp3ObjectEncoder encoder = buffer -> {
            try {
                Dnp3ObjectHeader.encode(header, buffer);

                for (Dnp3Object object : objects) {
                    Dnp3Serializer<Dnp3Object> serializer =
                        SerializerRegistry.<Dnp3Object>getSerializer(object.getGroup(), object.getVariation()).orElseThrow(() -> {
                            String message = "no serializer registered for " + object.getClass().getSimpleName();
                            return new SerializationException(message);
                        }
                    );
                    serializer.encode(object, buffer);
                }
            }
            catch (Throwable t) {
                // Every Throwable is rethrown as an EncoderException. If this makes the channel
                // write fail, the write listener in writeToChannel cancels the pending request
                // with it.
                throw new EncoderException(t);
            }
        };

        return writeToChannel(new Dnp3Request(FunctionCode.WRITE, encoder));
    }

    /**
     * Writes a single header followed by its object list, encoded according to the header's prefix
     * type.
     */
    public CompletableFuture<Dnp3Response> write(Dnp3ObjectHeader header, List<?> objects) {
        Dnp3Request.Dnp3ObjectEncoder encoder = buffer -> {
            try {
                Dnp3ObjectHeader.encode(header, buffer);
                encodeTyped(header, objects, buffer);
            } catch (SerializationException e) {
                throw new EncoderException(e);
            }
        };

        return writeToChannel(new Dnp3Request(FunctionCode.WRITE, Lists.newArrayList(encoder)));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void encodeTyped(Dnp3ObjectHeader header, List<?> objects, ByteBuf buffer) throws SerializationException {
        switch (header.getPrefixType()) {
            case PACKED_NO_INDEX:
                ObjectEncoder.encodePacked(header, (List) objects, buffer);
                break;
            case INDEX_1:
            case INDEX_2:
            case INDEX_4:
                ObjectEncoder.encodeIndexed(header, (List) objects, buffer);
                break;
            default:
                ObjectEncoder.encode(header, (List) objects, buffer);
                break;
        }
    }

    // -----------------------
    // Integrity Poll
    // -----------------------

    /**
     * This is just a priority READ of CLASS_0.
     */
    public CompletableFuture<Dnp3Response> integrityPoll() {
        // Writes the STATIC_CLASS_ZERO header with no objects. The true flag makes writeToChannel
        // use priorityAcquire, so the poll is ordered ahead of waiting normal requests.
        Dnp3Request.Dnp3ObjectEncoder encoder = buffer ->
                Dnp3ObjectHeader.encode(Dnp3Class.STATIC_CLASS_ZERO.getHeader(), buffer);

        return writeToChannel(new Dnp3Request(FunctionCode.READ, encoder, true));
    }

    // -----------------------
    // Select and Operate
    // -----------------------

    public CompletableFuture<Dnp3Response> selectAndOperate(List<Dnp3ObjectHeader> headers, List<List<?>> objects) {

        // Sends SELECT and checks its indications, then rebuilds the exact request bytes and
        // compares them with the echoed response data. OPERATE is sent with the same headers and
        // objects only when the check passes, and any failure completes the returned future
        // exceptionally without sending OPERATE.
        return select(headers, objects).thenCompose(selectResponse -> {
           if (isErrorIndicated(selectResponse)) {
               String iin = Integer.toHexString(selectResponse.getInternalIndications());
               logger.warn("Error indicated by outstation during SELECT-OPERATE: IIN(0x{})", iin);
               DecoderException failure = new DecoderException(String.format("Error indicated in SELECT response. IIN(0x%s)", iin));
               return failedFuture(failure);
           }

           // Little-endian to match the byte order the encoders write. A fresh unpooled buffer is
           // used so the comparison does not depend on the channel's allocator.
           ByteBuf requestVerifier = Unpooled.buffer().order(ByteOrder.LITTLE_ENDIAN);
           getWriteEncoder(headers, objects, "Select Verification").accept(requestVerifier);
            // The finally releases the verifier on both branches, including when operate is
            // started.
            try {
                if (doesResponseMatchRequest(selectResponse, requestVerifier)) {
                    return operate(headers, objects);
                } else {
                    DecoderException failure = new DecoderException("Operate aborted: Response header mismatch.");
                    return failedFuture(failure);
                }
            } finally {
                requestVerifier.release();
            }
        });
    }

    /**
     * Returns false for any function code other than RESPONSE. Both reader indexes are reset to 0
     * before the comparison, which moves the response buffer's reader index. ByteBufUtil.equals
     * compares the readable bytes, so a difference in length alone makes the match fail.
     */
    private boolean doesResponseMatchRequest(Dnp3Response response, ByteBuf requestData) {
        if (response.getFunctionCode() != FunctionCode.RESPONSE) return false;
        ByteBuf responseData = response.getResponseData();
        return ByteBufUtil.equals(responseData.readerIndex(0), requestData.readerIndex(0));
    }

    /**
     * Counts DEVICE_TROUBLE, plus every indicator declared at or after NO_FUNC_CODE_SUPPORT in
     * InternalIndicator, as an error. Reordering that enum therefore changes this check.
     */
    private boolean isErrorIndicated(Dnp3Response response) {
        EnumSet<InternalIndicator> indicators = InternalIndicator.fromBits(response.getInternalIndications());
        return indicators.stream().anyMatch(i ->
                (i == InternalIndicator.DEVICE_TROUBLE) || (i.ordinal() >= InternalIndicator.NO_FUNC_CODE_SUPPORT.ordinal()));
    }

    /**
     * SELECT and OPERATE build their encoders from the same lists, which is what lets the select
     * echo be checked against operate's bytes. The label appears only in encoding error messages.
     */
    private CompletableFuture<Dnp3Response> select(List<Dnp3ObjectHeader> headers, List<List<?>> objects) {
        return writeToChannel(new Dnp3Request(FunctionCode.SELECT, getWriteEncoder(headers, objects, "Select(0x03)")));
    }

    private CompletableFuture<Dnp3Response> operate(List<Dnp3ObjectHeader> headers, List<List<?>> objects) {
        return writeToChannel(new Dnp3Request(FunctionCode.OPERATE, getWriteEncoder(headers, objects, "Operate(0x04)")));
    }

    // -----------------------
    // Direct Operate
    // -----------------------

    public CompletableFuture<Dnp3Response> directOperate(List<Dnp3ObjectHeader> headers, List<List<?>> objects) {
        // A single request with no select step and no echo check. The response is returned without
        // validateResponse, so callers must inspect its indications themselves.
        return writeToChannel(new Dnp3Request(FunctionCode.DIRECT_OPERATE, getWriteEncoder(headers, objects, "Direct Operate(0x05)")));
    }

    /**
     * Pairs headers with object lists by position and stops at the shorter list. For example, 3
     * headers and 2 lists encode only the first two pairs. The label prefixes the message of any
     * EncoderException.
     */
    private Dnp3Request.Dnp3ObjectEncoder getWriteEncoder(List<Dnp3ObjectHeader> headers, List<List<?>> objects,
                                                          final String encoderType) {
        return buffer -> {
            Iterator<Dnp3ObjectHeader> headerIter = headers.iterator();
            Iterator<List<?>> objIter = objects.iterator();

            try {
                while (headerIter.hasNext() && objIter.hasNext()) {
                    Dnp3ObjectHeader header = headerIter.next();
                    List<?> objList = objIter.next();
                    Dnp3ObjectHeader.encode(header, buffer);
                    encodeTyped(header, objList, buffer);
                }
            } catch (SerializationException e) {
                throw new EncoderException(String.format("On %s: ", encoderType), e);
            }
        };
    }

    // -----------------------------------
    // Freeze
    // -----------------------------------

    public CompletableFuture<Dnp3Response> freezeImmediate(Dnp3ObjectHeader header, List<?> objects) {
        // Relays writeToChannel's result into a separate future with the same value or exception.
        CompletableFuture<Dnp3Response> future = new CompletableFuture<>();

        // A single header followed by the objects to freeze, in the layout its prefix type
        // selects.
        Dnp3Request.Dnp3ObjectEncoder encoder = buffer -> {
            try {
                Dnp3ObjectHeader.encode(header, buffer);
                encodeTyped(header, objects, buffer);
            } catch (SerializationException e) {
                throw new EncoderException("On Immediate Freeze(0x07): ", e);
            }
        };

        writeToChannel(new Dnp3Request(FunctionCode.IMMEDIATE_FREEZE, encoder)).whenComplete((r, ex) -> {
            if (ex != null)
                future.completeExceptionally(ex);
                else
                future.complete(r);
        });
        return future;
    }

    /**
     * The request body starts with one Group50Variation2 object, under a Count1(1) header, built
     * from absoluteTime and intervalTime. The header and objects to freeze follow it.
     */
    public CompletableFuture<Dnp3Response> freezeAtTime(long absoluteTime, long intervalTime, Dnp3ObjectHeader header, List<?> objects) {
        CompletableFuture<Dnp3Response> future = new CompletableFuture<>();

        Dnp3Request.Dnp3ObjectEncoder encoder = buffer -> {
            try {
                // The time object is always sent as exactly one packed object, whatever the target
                // header's range.
                Dnp3ObjectHeader timeHeader = new Dnp3ObjectHeader(Group50Variation2.GROUP, Group50Variation2.VARIATION, PrefixType.PACKED_NO_INDEX, new Count1(1));
                Dnp3ObjectHeader.encode(timeHeader, buffer);
                ObjectEncoder.encode(timeHeader, new Group50Variation2(absoluteTime, intervalTime), buffer);

                Dnp3ObjectHeader.encode(header, buffer);
                encodeTyped(header, objects, buffer);
            } catch (SerializationException e) {
                throw new EncoderException("On Freeze-At-Time(0x0B): ", e);
            }
        };

        // As in freezeImmediate, the outcome is copied unchanged into the returned future.
        writeToChannel(new Dnp3Request(FunctionCode.FREEZE_AT_TIME, encoder)).whenComplete((r, ex) -> {
            if (ex != null)
                future.completeExceptionally(ex);
                else
                future.complete(r);
        });
        return future;
    }


    // -----------------------
    // Channel handlers
    // -----------------------

    private CompletableFuture<Dnp3Response> writeToChannel(Dnp3Request request) {
        // The returned future is completed later by onChannelRead or cancelPendingRequest, or
        // below when no channel can be used.
        CompletableFuture<Dnp3Response> response = new CompletableFuture<>();

        // Checked before acquiring the permit, so rejected requests never queue.
        if (shuttingDown.get()) {
            logger.debug("Attempted channel write after disconnect.");
            return failedFuture(new Exception("Unable to handle channel write: Dnp3 master is shutting down."));
        }

        logger.debug("requesting permit for {}, isPriority={}", request.getFunctionCode(), request.isPriority());

        CompletableFuture<PrioritizingAsyncSemaphore.Permit> lock = request.isPriority() ?
            semaphore.priorityAcquire() : semaphore.acquire();

        // Runs only once this request holds the permit, so no other request from this master is
        // between write and response.
        lock.thenAccept(permit -> {
            logger.debug("acquired permit for {},  isPriority={}", request.getFunctionCode(), request.isPriority());

            final PendingRequest pending = new PendingRequest(request, permit, response);

            CompletableFuture<Channel> channel = channelFsm.getChannel(false);

            channel.whenComplete((ch, ex) -> {
                // shuttingDown is checked again because a disconnect may have started while this
                // request waited for the permit or the channel.
                if (ch != null && !shuttingDown.get()) {
                    // Stored before writeAndFlush so a response arriving right after the write
                    // finds its request.
                    pendingRequest = pending;

                    ch.writeAndFlush(pending.getRequest())
                        .addListener((ChannelFutureListener) writeFuture -> {
                            // Only a failed write is acted on. A successful write leaves the
                            // request pending until a response, timeout, inactive channel or
                            // exception settles it.
                            if (!writeFuture.isSuccess()) {
                                Throwable cause = writeFuture.cause();
                                logger.error("Write failed: {}", cause.getMessage(), cause);
                                cancelPendingRequest(cause);
                            }
                        });
                } else {
                    if (ch == null) logger.trace("Channel was null. Could not write request");
                    if (shuttingDown.get()) logger.debug("Attempted channel write after disconnect.");
                    // No response will ever settle this request, so the permit must be released
                    // here or every later request would wait forever.
                    permit.release();
                    // Uses the channel future's error when there is one, otherwise the
                    // shutting-down message.
                    pending.getResponseFuture().completeExceptionally(ex != null ? ex :
                        new Exception("Unable to handle channel write: Dnp3 master is shutting down."));
                }
            });
        });

        return response;
    }

    private <T> CompletableFuture<T> failedFuture(Throwable failure) {
        CompletableFuture<T> f = new CompletableFuture<>();
        f.completeExceptionally(failure);
        return f;
    }

    /**
     * Unsolicited responses go to the DataManager and leave the pending request untouched. A
     * RESPONSE completes the pending request, if one exists, and releases its permit. Any other
     * function code only reaches the indicator listeners.
     */
    private void onChannelRead(ChannelHandlerContext ctx, Dnp3Response response) {
        FunctionCode functionCode = response.getFunctionCode();
        EnumSet<InternalIndicator> indicators = InternalIndicator.fromBits(response.getInternalIndications());
        ByteBuf buffer = response.getResponseData();

        logger.debug("[{}] response [functionCode={}, indicators={}]", ctx.channel(), functionCode, indicators);

        if (isUnsolicited(functionCode)) {
            // The whole response data is handed over, so the DataManager decodes every object
            // block itself.
            dataManager.decodeAll(buffer);

        } else if (functionCode == FunctionCode.RESPONSE) {
            final PendingRequest pending = pendingRequest;

            if (pending != null) {
                // Cleared before completing so a later cancelPendingRequest finds nothing and
                // cannot release the same permit again.
                pendingRequest = null;
                pending.getResponseFuture().complete(response);

                logger.debug("releasing permit for {}", pending.getRequest().getFunctionCode());
                // Released after the future completes, so dependent stages attached to it can
                // start their own requests, which then wait for this release.
                pending.getPermit().release();
                logger.debug("released permit for {}", pending.getRequest().getFunctionCode());
            }
        }

        // always give indicator listeners the chance to do something with the IINs
        for (IndicatorListener listener : indicatorListeners) {
            listener.onIndicatorsReceived(indicators);
        }
    }

    /**
     * Compares numeric codes rather than enum identity.
     */
    private boolean isUnsolicited(FunctionCode functionCode) {
        return functionCode.getCode() == FunctionCode.UNSOLICITED_RESPONSE.getCode();
    }

    // this will receive the Dnp3ChannelEvent.FRAGMENT_TIMER_EXPIRED event
    private void onUserEventTriggered(ChannelHandlerContext ctx, Object evt) {
        // All other user events are ignored.
        if (evt == Dnp3ChannelEvent.FRAGMENT_TIMER_EXPIRED) {
            logger.warn("[{}] fragment timer expired", ctx.channel());
            cancelPendingRequest(new Exception("application layer timeout"));
        }
    }

    private void onChannelInactive(ChannelHandlerContext ctx) {
        logger.debug("[{}] channel inactive", ctx.channel());

        // A ClosedChannelException also lets cancelPendingRequest notify connection listeners if
        // the FSM still reports Connected.
        cancelPendingRequest(new ClosedChannelException());
    }

    private void onExceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        logger.error("[{}] exception caught: {}\n{}", ctx.channel(), cause, cause.getMessage());
        // The exception is not passed further down the pipeline; it only fails the current
        // request.
        cancelPendingRequest(cause);
    }

    /**
     * Fails the pending request with the given cause and releases its permit. With no pending
     * request, only the connection-listener check below runs.
     */
    private void cancelPendingRequest(Throwable cause) {
        final PendingRequest pending = pendingRequest;
        logger.debug("Canceling pending request.");

        if (pending != null) {
            pendingRequest = null;
            pending.getResponseFuture().completeExceptionally(cause);
            pending.getPermit().release();
        }

        // Fires onClosedWhileConnected only for a closed-channel cause while the FSM still reports
        // Connected; other causes and FSM states do not notify.
        if (cause instanceof ClosedChannelException && channelFsm.getState().equals(State.Connected)) {
            connectionListeners.forEach(Dnp3MasterConnectionListener::onClosedWhileConnected);
        }
    }


    // -----------------------
    // Bootstrapping
    // -----------------------

    public static CompletableFuture<Channel> bootstrap(Dnp3Master master) {
        // Adapts Netty's connect result into a CompletableFuture for the FSM.
        CompletableFuture<Channel> future = new CompletableFuture<>();

        final Dnp3MasterConfig config = master.getConfig();

        Bootstrap bootstrap = new Bootstrap()
            .group(config.getEventLoop())
            .channel(NioSocketChannel.class)
            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, (int) config.getTimeout().toMillis())
            .option(ChannelOption.ALLOCATOR, PooledByteBufAllocator.DEFAULT)
            .handler(new ChannelInitializer<SocketChannel>() {
                @Override
                protected void initChannel(SocketChannel ch) throws Exception {
                    // Inbound data passes these handlers in the order added: frame codec, data
                    // link handler, transport handler, then application handler. Dnp3MasterHandler
                    // is last, so it sees decoded Dnp3Response messages and the events raised
                    // above it.
                    ch.pipeline().addLast(new LoggingHandler("DataLinkLayer", LogLevel.DEBUG));
                    ch.pipeline().addLast(new DataLinkCodec());
                    // Link-layer confirmation, timeout, retries and both link addresses all come
                    // from the master's config.
                    ch.pipeline().addLast(new DataLinkLayerHandler(
                        config.isLinkLayerConfirmationEnabled(),
                        config.getTimeout(),
                        config.getWheelTimer(),
                        config.getRetries(),
                        config.getDestinationAddress(),
                        config.getSourceAddress()
                    ));

                    ch.pipeline().addLast(new LoggingHandler("TransportLayer", LogLevel.DEBUG));
                    ch.pipeline().addLast(new TransportLayerHandler());

                    ch.pipeline().addLast(new LoggingHandler("ApplicationLayer", LogLevel.DEBUG));
                    // Receives the maximum fragment size plus the same timeout and timer.
                    ch.pipeline().addLast(new ApplicationLayerHandler(
                        config.getMaxFragmentSize(),
                        config.getTimeout(),
                        config.getWheelTimer()
                    ));

                    ch.pipeline().addLast(new Dnp3MasterHandler(master));
                }
            });

        // A local address is bound only when one is configured and not empty. Port 0 lets the
        // operating system choose the local port.
        String localAddress = config.getLocalAddress();
        if (localAddress != null && !localAddress.isEmpty()) {
            bootstrap.localAddress(localAddress, 0);
        }

        bootstrap.connect(config.getHostname(), config.getPort())
            .addListener(f -> {
                ChannelFuture channelFuture = (ChannelFuture) f;
                if (channelFuture.isSuccess()) {
                    future.complete(channelFuture.channel());
                } else {
                    future.completeExceptionally(channelFuture.cause());
                }
            });

        return future;
    }


    // -----------------------
    // Inner classes
    // -----------------------

    private static class Dnp3MasterHandler extends SimpleChannelInboundHandler<Dnp3Response> {
        private final Dnp3Master master;

        public Dnp3MasterHandler(Dnp3Master master) {
            this.master = master;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Dnp3Response msg) throws Exception {
            master.onChannelRead(ctx, msg);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            master.onChannelInactive(ctx);
            // super is called so the inactive event continues past this handler.
            super.channelInactive(ctx);
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
            master.onExceptionCaught(ctx, cause);
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            master.onUserEventTriggered(ctx, evt);
        }
    }

    /**
     * Groups what must be settled together: whoever clears pendingRequest must complete the
     * response future and release the permit.
     */
    private static class PendingRequest {

        private final Dnp3Request request;
        private final PrioritizingAsyncSemaphore.Permit permit;
        private final CompletableFuture<Dnp3Response> response;

        public PendingRequest(Dnp3Request request, PrioritizingAsyncSemaphore.Permit permit,
                              CompletableFuture<Dnp3Response> response) {
            this.request = request;
            this.permit = permit;
            this.response = response;
        }

        public Dnp3Request getRequest() {
            return request;
        }

        public PrioritizingAsyncSemaphore.Permit getPermit() {
            return permit;
        }

        public CompletableFuture<Dnp3Response> getResponseFuture() {
            return response;
        }
    }

    /**
     * A non-static inner class, so the FSM's connect and disconnect can notify this master's
     * connection listeners.
     */
    private final class Dnp3ChannelActions implements ChannelActions {

        @Override
        public CompletableFuture<Channel> connect(FsmContext<State, Event> fsmContext) {
            CompletableFuture<Channel> channelFuture = new CompletableFuture<>();

            // Listeners are notified of success or failure before the FSM's future completes, and
            // a failure passes the connect error to onConnectError.
            Dnp3Master.bootstrap(Dnp3Master.this).whenComplete((channel, ex) -> {
                if (channel != null) {
                    connectionListeners.forEach(Dnp3MasterConnectionListener::onConnect);
                    channelFuture.complete(channel);
                } else {
                    connectionListeners.forEach(listener -> listener.onConnectError(ex));
                    channelFuture.completeExceptionally(ex);
                }
            });
            return channelFuture;
        }

        @Override
        public CompletableFuture<Void> disconnect(FsmContext<State, Event> fsmContext, Channel channel) {
            CompletableFuture<Void> disconnectFuture = new CompletableFuture<>();

            // Placed first in the pipeline so an exception during disconnect still completes the
            // future instead of leaving the FSM waiting.
            channel.pipeline().addFirst(new ChannelInboundHandlerAdapter() {
                @Override
                public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
                    disconnectFuture.complete(null);
                }
            });

            // Completes on the disconnect result whether it succeeded or failed. If the exception
            // handler already completed the future, this second complete has no effect.
            channel.disconnect().addListener(f -> disconnectFuture.complete(null));

            return disconnectFuture;
        }
    }

}
