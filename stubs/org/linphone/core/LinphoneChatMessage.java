// Stand-in for Linphone's LinphoneChatMessage (org.linphone.core): not served; the SIP stack is not rebuilt. Only a
// type of LinphoneCoreListener's parameters; the stand-in core never makes one.
package org.linphone.core;

public interface LinphoneChatMessage {
}
