package com.weather.sunrisesunset.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtils {

    /**
     * GETs the URL and returns the body read as ISO-8859-1, one char a byte; the caller decodes
     * UTF-8 text from it. Throws when the server can't be reached or answers with an error.
     */
    public static String download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect and read each give up after 10 s with an exception.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read gives -1 at the end of the body; with a 4096-byte buffer it never gives 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // Each byte becomes the char of equal value, so getBytes(ISO_8859_1) restores the
            // bytes exactly.
            return body.toString(StandardCharsets.ISO_8859_1.name());
        } finally {
            connection.disconnect();
        }
    }
}
