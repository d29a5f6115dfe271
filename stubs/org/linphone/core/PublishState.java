// Stand-in for Linphone's PublishState (org.linphone.core): not served; the SIP stack is not rebuilt. Only a
// type of LinphoneCoreListener's parameters; the stand-in core holds no events, so it has no values.
package org.linphone.core;

public enum PublishState {
}
