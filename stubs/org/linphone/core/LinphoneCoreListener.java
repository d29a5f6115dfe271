// Stand-in for Linphone's LinphoneCoreListener (org.linphone.core): not served; the SIP stack is not
// rebuilt. The callbacks that the app's listeners override; each does nothing unless overridden.
// The stand-in LinphoneCore calls callState for each state change of its calls.
package org.linphone.core;

import java.nio.ByteBuffer;

/**
 * In Linphone's own interface these callbacks have no bodies, so every implementer must supply all
 * of them or extend LinphoneCoreListenerBase; here each callback is a default that does nothing,
 * and fileTransferSend returns 0.
 */
public interface LinphoneCoreListener {

    default void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState state, String message) {}

    default void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {}

    default void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {}

    default void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {}

    default void transferState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state) {}

    default void infoReceived(LinphoneCore lc, LinphoneCall call, LinphoneInfoMessage info) {}

    default void subscriptionStateChanged(LinphoneCore lc, LinphoneEvent event, SubscriptionState state) {}

    default void notifyReceived(LinphoneCore lc, LinphoneEvent event, String eventName, LinphoneContent content) {}

    default void publishStateChanged(LinphoneCore lc, LinphoneEvent event, PublishState state) {}

    default void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message) {}

    default void show(LinphoneCore lc) {}

    default void displayStatus(LinphoneCore lc, String message) {}

    default void displayMessage(LinphoneCore lc, String message) {}

    default void displayWarning(LinphoneCore lc, String message) {}

    default void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {}

    default void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {}

    default void messageReceived(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {}

    default void isComposingReceived(LinphoneCore lc, LinphoneChatRoom room) {}

    default void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {}

    default void uploadProgressIndication(LinphoneCore lc, int offset, int total) {}

    default void uploadStateChanged(LinphoneCore lc, LinphoneCore.LogCollectionUploadState state, String info) {}

    default void friendListCreated(LinphoneCore lc, LinphoneFriendList list) {}

    default void friendListRemoved(LinphoneCore lc, LinphoneFriendList list) {}

    default void networkReachableChanged(LinphoneCore lc, boolean enable) {}

    default void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend friend, String url) {}

    default void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend friend) {}

    default void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {}

    default void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size) {}

    default int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size) {
        return 0;
    }

    default void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress) {}

    default void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event) {}

    default void authInfoRequested(LinphoneCore lc, String realm, String username, String domain) {}

    default void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method) {}
}
