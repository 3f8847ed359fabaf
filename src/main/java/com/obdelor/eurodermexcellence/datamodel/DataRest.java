/*
 * Performs blocking HTTP requests with HttpURLConnection and packs the outcome into a
 * DataResponse. The four public verbs all delegate to call, which sets timeouts, method and
 * headers, writes an optional UTF-8 body, then branches on the status code and content type to
 * decide whether the body is read into a string, handed back as a stream, or dropped. Because it
 * blocks, callers must run it off the main thread.
 */
package com.obdelor.eurodermexcellence.datamodel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DataRest {

    /**
     * Milliseconds: up to 15 s to connect and 120 s between reads.
     */
    private final static int connectTimeout = 15000;
    private final static int readTimeout = 120000;

    public static DataResponse get(String urlString, HashMap<String, String> headers){
        return call(urlString, "GET", null, headers);
    }

    public static DataResponse put(String urlString, String body, HashMap<String, String> headers){
        return call(urlString, "PUT", body, headers);
    }

    public static DataResponse post(String urlString, String body, HashMap<String, String> headers){
        return call(urlString, "POST", body, headers);
    }

    public static DataResponse delete(String urlString, HashMap<String, String> headers){
        return call(urlString, "DELETE", null, headers);
    }

    private static DataResponse call(String urlString, String method, String body, HashMap<String, String> headers){
        HttpURLConnection urlConnection = null;
        DataResponse response;
        try {
            URL url = new URL(urlString);


            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setRequestMethod(method);

            if(headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Setting doOutput before getOutputStream lets the connection send a request body; GET
            // and DELETE pass null and send none.
            if(body != null) {
                urlConnection.setDoOutput(true);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
                writer.write(body);
                writer.flush();
                writer.close();
            }

            int responseCode = urlConnection.getResponseCode();

            // Any status below 300 counts as success.
            if(responseCode < 300) {
                String contentType = urlConnection.getHeaderField("Content-Type");
                InputStream in = urlConnection.getInputStream();

                // Only JSON media types are buffered into a string; anything else, such as an
                // image, is returned as the open stream for the caller to consume.
                if (contentType != null && ( contentType.startsWith("application/json") || contentType.startsWith("application/vnd.api+json") )) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so each line is rejoined with '\n' and
                        // a non-empty result always ends with a newline.
                        stringBuilder.append(line).append('\n');
                    }
                    reader.close();

                    String jsonString = stringBuilder.toString();
                    response = new DataResponse(urlConnection.getHeaderFields(), jsonString, responseCode);
                }
                else response = new DataResponse(urlConnection.getHeaderFields(), in, responseCode);
            }else{
                // Error bodies are not read; only the headers and the status, for example 404,
                // reach the caller.
                response = new DataResponse(urlConnection.getHeaderFields(), responseCode);
                Log.d("REST", String.format("Error %d calling %s %s", responseCode, method, url.toString()));
            }
        } catch (IOException e) {
            // Status 0 with null headers marks a connection or I/O failure, distinct from any HTTP
            // status.
            response = new DataResponse(null, 0);
            e.printStackTrace();
            if (urlConnection != null) urlConnection.disconnect();
        }

        return response;
    }
}
