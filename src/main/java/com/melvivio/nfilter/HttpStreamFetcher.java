package com.melvivio.nfilter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Sends an HTTP GET through the Apache HttpClient and returns the response body as an InputStream.
 * It returns null when the URL does not parse, the request throws, or the response has no entity.
 * Exceptions are printed and swallowed, so callers see only the null. The stream is the live
 * entity content, so the caller reads and closes it.
 */
public class HttpStreamFetcher {
    /**
     * Read each time fetchStream builds its parameters, so setTimeoutMillis affects only later
     * calls.
     */
    private int timeoutMillis = 300000;

    public InputStream fetchStream(String url) {
        InputStream inputStream = null;
        try {
            URI uri = new URI(url);
            HttpParams params = new BasicHttpParams();
            // Setting Default
            HttpConnectionParams.setConnectionTimeout(params, 300000);
            HttpClient client = new DefaultHttpClient(params);
            // connected timeout
            HttpConnectionParams.setConnectionTimeout(params, this.timeoutMillis);

            HttpGet request = new HttpGet(uri);
            HttpResponse response;

            // The status code is not checked, so an error response's body is returned like any
            // other.
            response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (entity != null)
                inputStream = entity.getContent();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }
}
