// Stand-in for Linphone's LinphoneCoreListenerBase (org.linphone.core): not served; the SIP stack is
// not rebuilt. A listener that does nothing until a subclass overrides the callbacks it needs.
package org.linphone.core;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {
}
