// Stand-in for Linphone's LinphoneCall (org.linphone.core): not served; the SIP stack is not
// rebuilt. A call held by the stand-in LinphoneCore, with the states it passes through there, and
// the DTMF digits that reached the calling side.
package org.linphone.core;

public class LinphoneCall {

    /**
     * Only five of Linphone's call states exist here.
     */
    public enum State {
        IncomingReceived, Connected, StreamsRunning, CallEnd, Released
    }

    private final LinphoneAddress remoteAddress;
    volatile State state;
    private final StringBuilder sentDtmfs = new StringBuilder();

    LinphoneCall(LinphoneAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    public State getState() {
        return state;
    }

    synchronized void addSentDtmf(char dtmf) {
        sentDtmfs.append(dtmf);
    }

    public synchronized String getSentDtmfs() {
        return sentDtmfs.toString();
    }
}
