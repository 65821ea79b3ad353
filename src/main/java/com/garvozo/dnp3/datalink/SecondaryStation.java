package com.garvozo.dnp3.datalink;

import com.garvozo.dnp3.datalink.fsm.secondary.SecondaryState;
import com.garvozo.dnp3.datalink.fsm.secondary.UnReset;
import com.garvozo.dnp3.datalink.util.Control;

/**
 * Tracks the link state for frames received from the peer's primary side: the expected FCB and
 * whether data should be passed up.
 */
public class SecondaryStation {

    private final DataLinkContext context;

    private boolean linkReset;
    private boolean expectedFrameCountBitSet;
    private boolean sendToAppLayer;

    private SecondaryState state;
    private SecondaryFunction transmitFunction = SecondaryFunction.Ack;

    public SecondaryStation(DataLinkContext context) {
        this.context = context;

        this.state = new UnReset(context);
    }

    public void setLinkReset(boolean linkReset) {
        this.linkReset = linkReset;
    }

    public boolean isExpectedFrameCountBitSet() {
        return expectedFrameCountBitSet;
    }

    public void setExpectedFrameCountBitSet(boolean expectedFrameCountBitSet) {
        this.expectedFrameCountBitSet = expectedFrameCountBitSet;
    }

    /**
     * Send event to state, extract packet function and verify correctness of frame count bit
     */
    public boolean handleFrame(DataLinkFrame frame) {
        boolean respond = false;

        // The state machine runs first, so it may update expectedFrameCountBitSet and
        // sendToAppLayer before the acknowledgement decision below.
        state = state.onFrameReceived(frame);

        PrimaryFunction function = Control.getPrimaryFunction(frame.getControl());

        // Unknown function codes get no response.
        if (function == null) {
            return false;
        }

        switch (function) {
            case ResetLinkStates:
            case RequestLinkStatus:
                // Do not Ack messages which are Reset/LinkStatus with FCV set!
                respond = !Control.getFrameCountValidBit(frame.getControl());
                break;
            case TestLinkStates:
                // Ack only if the expected frame count bit and FCV are both set
                respond = expectedFrameCountBitSet && Control.getFrameCountValidBit(frame.getControl());
                break;
            case ConfirmedUserData:
                // Ack Confirmed User Data with FCV set
                respond = Control.getFrameCountValidBit(frame.getControl());
                break;
            default:
                break;
        }

        return respond;
    }

    public int getControl() {
        int dir = (context.isMaster() ? 1 : 0) << 7;
        int dfc = getDfcBit();

        // For example, a master sending LinkStatus gives 0x80|0x0B = 0x8B.
        return dir | 0 /* PRM, always zero at secondary */ | 0 /* FCB, always zero at secondary */ | dfc | transmitFunction.getFunctionCode();
    }

    public void transmit(SecondaryFunction function) {
        transmitFunction = function;
    }

    public void toggleExpectedFrameCountBit() {
        expectedFrameCountBitSet = !expectedFrameCountBitSet;
    }

    public int getDfcBit() {
        // TODO probably more logic (buffer ready to receive more frames?)
        return 0;
    }

    public void sendIncomingFrameToAppLayer(boolean send) {
        sendToAppLayer = send;
    }

    public boolean shouldSendToAppLayer() {
        return sendToAppLayer;
    }

}
