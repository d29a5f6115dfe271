// Stand-in for Linphone's LinphonePreferences (org.linphone): not served; the SIP stack is not
// rebuilt. The settings that the files change, handed to the running stand-in core.
package org.linphone;

public class LinphonePreferences {

    private static final LinphonePreferences INSTANCE = new LinphonePreferences();

    public static LinphonePreferences instance() {
        return INSTANCE;
    }

    public void sendDtmfsAsRfc2833(boolean use) {
        LinphoneManager.getLc().setUseRfc2833ForDtmfs(use);
    }

    public void sendDTMFsAsSipInfo(boolean use) {
        LinphoneManager.getLc().setUseSipInfoForDtmfs(use);
    }
}
