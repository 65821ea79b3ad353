/*
 * Handles frames while the secondary link has not been reset. Only a ResetLinkStates with the
 * frame count valid bit clear leads into Idle. Link status requests and unconfirmed user data are
 * still served here, and other functions get no reply.
 */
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
        SecondaryStation station = context.secondaryStation();

        int control = frame.getControl();
        PrimaryFunction function = Control.getPrimaryFunction(control);
        boolean frameCountValid = Control.getFrameCountValidBit(control);

        // Delivery is off by default, and only the unconfirmed user data branch turns it on.
        station.sendIncomingFrameToAppLayer(false);

        logger.trace("Handling function {}.  Frame count valid: {}.", function, frameCountValid);

        if (function == PrimaryFunction.ResetLinkStates) {
            boolean shouldAck = !frameCountValid;
            if (shouldAck) {
                // Seeds the expected frame count bit as set, so Idle expects the first confirmed
                // frame to carry FCB 1.
                station.setExpectedFrameCountBitSet(true);
                station.setLinkReset(true);
                station.transmit(SecondaryFunction.Ack);
                return new Idle(context);
            }
        } else if (function == PrimaryFunction.RequestLinkStatus) {
            boolean shouldReportStatus = !frameCountValid;
            if (shouldReportStatus) {
                station.transmit(SecondaryFunction.LinkStatus);
            }
        } else if (function == PrimaryFunction.UnconfirmedUserData
                && !frameCountValid) {
            station.sendIncomingFrameToAppLayer(true);
        }

        // Any other function, or a reset with FCV set, leaves the link unreset.
        return this;
    }
}
