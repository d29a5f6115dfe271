package app.cloud;

import android.net.Uri;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a trusted certificate for the host that the cloud's addresses name, when the verifier
 * it replaces as the default also finds the host in the certificate.
 */
public class CloudHostnameVerifier implements HostnameVerifier {
    public final CloudRpc rpc;
    public final HostnameVerifier system;

    public CloudHostnameVerifier(CloudRpc rpc) {
        this.rpc = rpc;
        // A verifier that replaces an earlier one of this class checks with the system's, not
        // through the earlier one.
        HostnameVerifier current = HttpsURLConnection.getDefaultHostnameVerifier();
        this.system = current instanceof CloudHostnameVerifier ? ((CloudHostnameVerifier) current).system : current;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The cloud host is worked out on every call, so switching between the devlab and the
        // production url takes effect without a new verifier.
        String cloudHost = Uri.parse(RpcRequest.cloudUrl(Application.getResString(Application.isDevlab() ? R.string.devlab_auth_url : R.string.cloud_auth_url))).getHost();
        // Any other host is refused even with a valid certificate, and the cloud host still has to
        // match the certificate.
        return hostname != null && hostname.equalsIgnoreCase(cloudHost)
                && system.verify(hostname, session);
    }
}
