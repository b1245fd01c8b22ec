package com.lorreno.common.rest.client;

import com.telberen.client.SaasApiResponse;

/** Base of the answers to TelberenRequest_inside; RestApi reads getCode() and getApiRetCode(). */
public abstract class TelberenResponse_inside extends SaasApiResponse {
}
