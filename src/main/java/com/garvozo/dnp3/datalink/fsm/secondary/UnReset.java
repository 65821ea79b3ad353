package com.garvozo.dnp3.datalink.fsm.secondary;

import com.garvozo.dnp3.datalink.DataLinkContext;
import com.garvozo.dnp3.datalink.DataLinkFrame;
import com.garvozo.dnp3.datalink.PrimaryFunction;
import com.garvozo.dnp3.datalink.SecondaryFunction;
import com.garvozo.dnp3.datalink.SecondaryStation;
import com.garvozo.dnp3.datalink.util.Control;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnReset extends SecondaryState {
    private static final Logger logger = LoggerFactory.getLogger("dnp3.Codec.DataLink.Secondary.State.UnReset");
    public UnReset(DataLinkContext ctx) { super(ctx); }

    @Override
    public SecondaryState onFrameReceived(DataLinkFrame frame) {
        logger.trace("Received frame.");
        SecondaryStation ctx = context.secondaryStation();

        int control = frame.getControl();
        PrimaryFunction function = Control.getPrimaryFunction(control);
        boolean frameBitSet = Control.getFrameCountValidBit(control);

        ctx.sendIncomingFrameToAppLayer(false);

        logger.trace("Handling function {}.  Frame bit set: {}.", function, frameBitSet);

        if (function == PrimaryFunction.ResetLinkStates) {
            boolean shouldAck = !frameBitSet;
            if (shouldAck) {
                ctx.setExpectedFrameCountBitSet(true);
                ctx.setLinkReset(true);
                ctx.transmit(SecondaryFunction.Ack);
                return new Idle(context);
            }
        } else if (function == PrimaryFunction.RequestLinkStatus) {
            boolean shouldReportStatus = !frameBitSet;
            if (shouldReportStatus) {
                ctx.transmit(SecondaryFunction.LinkStatus);
            }
        } else if (function == PrimaryFunction.UnconfirmedUserData
                && !frameBitSet) {
            ctx.sendIncomingFrameToAppLayer(true);
        }

        return this;
    }
}
