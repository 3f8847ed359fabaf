/*
 * Carries the result of one HTTP call from DataRest: headers, status code, and the body either as
 * a fully read JSON string or as an unread stream, never both. The constructors are
 * package-private, so only code in the datamodel package builds these.
 */
package com.obdelor.eurodermexcellence.datamodel;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class DataResponse {
    private Map<String, List<String>> headers;
    private String jsonString;
    private InputStream inputStream;
    private int statusCode;

    DataResponse(Map<String, List<String>> headers, String jsonString, int statusCode){
        this.headers = headers;
        this.jsonString = jsonString;
        this.inputStream = null;
        this.statusCode = statusCode;
    }

    /**
     * The caller owns this stream and must read and close it.
     */
    DataResponse(Map<String, List<String>> headers, InputStream inputStream, int statusCode){
        this.headers = headers;
        this.jsonString = null;
        this.inputStream = inputStream;
        this.statusCode = statusCode;
    }

    /**
     * Used for error statuses and transport failures, where no body is kept; headers are null in
     * the failure case.
     */
    DataResponse(Map<String, List<String>> headers, int statusCode){
        this.headers = headers;
        this.jsonString = null;
        this.inputStream = null;
        this.statusCode = statusCode;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public String getJsonString() {
        return jsonString;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int getStatusCode(){
        return statusCode;
    }
}
