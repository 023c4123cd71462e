package com.webservices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetHandler {

    /**
     * GETs the url and returns the response body, or null when the request fails or the status
     * is not 2xx.
     */
    public String jsonUrl(String url) {
        try {
            return readResponse((HttpURLConnection) new URL(url).openConnection());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the request if not yet sent, and reads the body of a 2xx answer as UTF-8.
     */
    static String readResponse(HttpURLConnection connection) throws IOException {
        try {
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
