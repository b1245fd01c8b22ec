package com.telberen.client;

/**
 * A cloud request: build() names the method, its JSON parameters and the API id through
 * buildSaasApi; createResponse() gives the answer object that TelberenClient fills.
 */
public abstract class SaasApiRequest {
    private String method;
    private String params;
    private String apiId;

    public abstract boolean build();

    public abstract TelberenResponse createResponse();

    protected boolean buildSaasApi(String method, String jsonData, String apiId) {
        if (method == null || method.length() == 0) {
            return false;
        }
        this.method = method;
        this.params = jsonData == null ? "{}" : jsonData;
        this.apiId = apiId;
        return true;
    }

    public String getMethod() {
        return method;
    }

    public String getParams() {
        return params;
    }

    public String getApiId() {
        return apiId;
    }
}
