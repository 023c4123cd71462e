package com.webservices;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpPostHandler {

    /**
     * POSTs body (none when null) to the url and returns the response body, or null when the
     * request fails or the status is not 2xx.
     */
    public String jsonUrl(String url, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            if (body != null) {
                out.write(body.getBytes("UTF-8"));
            }
            out.close();
            return HttpGetHandler.readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
