package unnamed;

import android.util.Base64;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;

// getUserAuthoritiesPem: the CA certificates that the user installed on the device.
public final class UserCertificatesChannel {
    // The user-installed CA certificates as PEM blocks, one after another; empty when there are none.
    public String userAuthoritiesPem() throws Exception {
        KeyStore store = KeyStore.getInstance("AndroidCAStore");
        store.load(null);
        StringBuilder pem = new StringBuilder();
        for (String alias : Collections.list(store.aliases())) {
            if (!alias.startsWith("user:")) continue;
            Certificate certificate = store.getCertificate(alias);
            pem.append("-----BEGIN CERTIFICATE-----\n")
                    .append(Base64.encodeToString(certificate.getEncoded(), Base64.DEFAULT))
                    .append("-----END CERTIFICATE-----\n");
        }
        return pem.toString();
    }
}
