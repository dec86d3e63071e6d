/*
 * Sends a POST with a byte body and caller headers, and returns the response body. It treats
 * redirects, non-2xx statuses, empty bodies and bodies over 2 MiB as IOExceptions with Spanish
 * messages for the user. The connection is closed on every path.
 */
package com.tordemex.adamantium.ui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

public final class LicenseTransport {

  public static byte[] post(String address
      , Map headers
      , byte[] body
      , String contentType)
      throws IOException, URISyntaxException {
    PlaybackConfig.httpUrl(address);
    HttpURLConnection connection
        = (HttpURLConnection) new URL(address).openConnection();
    // Redirects are not followed, so a 3xx status reaches the check below and is reported instead
    // of being followed silently.
    connection.setInstanceFollowRedirects(false);
    connection.setConnectTimeout(12000);
    connection.setReadTimeout(15000);
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", contentType);
    // Keys and values must be Strings or the casts fail. A header named Content-Type here replaces
    // the one set just above.
    for (Iterator iterator = headers.entrySet().iterator()
        ; iterator.hasNext();) {
      Map.Entry header = (Map.Entry) iterator.next();
      connection.setRequestProperty((String) header.getKey()
          , (String) header.getValue());
    }
    try {
      // Fixed-length mode has to be set before getOutputStream, and it sends the body without
      // buffering all of it again.
      connection.setFixedLengthStreamingMode(body.length);
      OutputStream output = connection.getOutputStream();
      try {
        output.write(body);
      } finally {
        output.close();
      }
      int status = connection.getResponseCode();
      if (status >= 300 && status < 400) {
        throw new IOException("La licencia redirige. Configura la URL"
            + " final de tu proveedor.");
      }
      if (status < 200 || status >= 300) {
        throw new IOException("El servidor de licencias respondió HTTP "
            + status);
      }
      InputStream input = connection.getInputStream();
      ByteArrayOutputStream response = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      try {
        int size;
        while ((size = input.read(buffer)) != -1) {
          // Checked before each chunk is added, so a body of exactly 2,097,152 bytes is accepted
          // and one more byte is rejected.
          if (response.size() + size > 2 * 1024 * 1024) {
            throw new IOException("Respuesta de licencia demasiado grande");
          }
          response.write(buffer, 0, size);
        }
      } finally {
        input.close();
      }
      if (response.size() == 0) {
        throw new IOException("Respuesta de licencia vacía");
      }
      return response.toByteArray();
    } finally {
      connection.disconnect();
    }
  }
}
