package com.lorreno.common.rest.client;

import com.telberen.client.SaasApiRequest;

/** Base of the SDK's own cloud requests (RestApi's stream and server lookups). */
public abstract class TelberenRequest_inside extends SaasApiRequest {
}
