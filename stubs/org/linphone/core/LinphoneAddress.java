// Stand-in for Linphone's LinphoneAddress (org.linphone.core): not served; the SIP stack is not
// rebuilt. The address a call comes from, as "sip:user@host[:port]" or "user@host".
package org.linphone.core;

public class LinphoneAddress {

    private final String address;

    public LinphoneAddress(String address) {
        this.address = address;
    }

    public String getUserName() {
        String s = address.startsWith("sip:") ? address.substring(4) : address;
        int at = s.indexOf('@');
        return (at < 0) ? s : s.substring(0, at);
    }
}
