package com.tordemex.adamantium.ui;

import static org.junit.Assert.assertSame;

import android.os.Build;

import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Below API 24 the panel's host is given the root CA shipped in the assets. */
public class PanelTlsTest extends AppTest {

    @Test
    public void shippedCaIsAcceptedAsOnApi23() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://panel.example/api").openConnection();
            // Reads the asset and checks its fingerprint and validity; throws if either fails.
            PanelTls.configure(connection);
            assertSame(PanelTls.class, connection.getSSLSocketFactory().getClass().getEnclosingClass());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
