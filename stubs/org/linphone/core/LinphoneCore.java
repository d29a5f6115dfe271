// Stand-in for Linphone's LinphoneCore (org.linphone.core): not served; the SIP stack and its server
// are not rebuilt. It holds the calls that ring here (receiveCall, where a SIP server would hand one
// in), accepts and ends them, and tells its listeners each state change on the main looper:
// IncomingReceived, then Connected and StreamsRunning when accepted, then CallEnd and Released.
// It carries no media: out-of-band DTMF (SIP INFO or RFC 2833) reaches the call's record
// (LinphoneCall.getSentDtmfs), the local DTMF tone plays on a ToneGenerator and the speaker is the
// AudioManager's. It makes no conferences, registrations or events, so their types have no values.
package org.linphone.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

    public enum RegistrationState {}

    public enum GlobalState {}

    public enum RemoteProvisioningState {}

    public enum EcCalibratorStatus {}

    public enum LogCollectionUploadState {}

    public enum AuthMethod {}

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final AudioManager audioManager;
    private LinphoneCall currentCall;
    private boolean micMuted;
    private boolean useRfc2833ForDtmfs = true;
    private boolean useSipInfoForDtmfs;
    private ToneGenerator toneGenerator;

    public LinphoneCore(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListener listener) {
        listeners.remove(listener);
    }

    public synchronized LinphoneCall receiveCall(String from) {
        LinphoneCall call = new LinphoneCall(new LinphoneAddress(from));
        calls.add(call);
        setState(call, LinphoneCall.State.IncomingReceived, "Incoming call");
        return call;
    }

    public synchronized void acceptCall(LinphoneCall call) {
        if (call.getState() != LinphoneCall.State.IncomingReceived)
            return;
        currentCall = call;
        setState(call, LinphoneCall.State.Connected, "Connected");
        setState(call, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    public synchronized LinphoneCall getCurrentCall() {
        return currentCall;
    }

    public synchronized boolean isIncall() {
        return currentCall != null;
    }

    public synchronized void terminateCall(LinphoneCall call) {
        if (!calls.remove(call))
            return;
        if (call == currentCall)
            currentCall = null;
        setState(call, LinphoneCall.State.CallEnd, "Call ended");
        setState(call, LinphoneCall.State.Released, "Call released");
    }

    public synchronized void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<>(calls))
            terminateCall(call);
    }

    /**
     * Always false in this stub, unlike Linphone, which reports whether the local side is in a
     * conference.
     */
    public boolean isInConference() {
        return false;
    }

    /**
     * Does nothing in this stub, unlike Linphone, which ends the running conference.
     */
    public void terminateConference() {
    }

    public void enableSpeaker(boolean on) {
        audioManager.setSpeakerphoneOn(on);
    }

    public synchronized boolean isMicMuted() {
        return micMuted;
    }

    /**
     * Only records the flag here, unlike Linphone, which stops sending microphone audio.
     */
    public synchronized void muteMic(boolean muted) {
        micMuted = muted;
    }

    public synchronized void setUseRfc2833ForDtmfs(boolean use) {
        useRfc2833ForDtmfs = use;
    }

    public synchronized void setUseSipInfoForDtmfs(boolean use) {
        useSipInfoForDtmfs = use;
    }

    public synchronized void sendDtmf(char dtmf) {
        if (currentCall != null && (useSipInfoForDtmfs || useRfc2833ForDtmfs))
            currentCall.addSentDtmf(dtmf);
    }

    public synchronized void playDtmf(char dtmf, int durationMs) {
        int tone = "0123456789*#ABCD".indexOf(Character.toUpperCase(dtmf));
        if (tone < 0)
            return;
        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME / 2);
        toneGenerator.startTone(tone, durationMs);
    }

    public synchronized void stopDtmf() {
        if (toneGenerator != null)
            toneGenerator.stopTone();
    }

    private void setState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        mainHandler.post(() -> {
            for (LinphoneCoreListener listener : listeners)
                listener.callState(this, call, state, message);
        });
    }
}
