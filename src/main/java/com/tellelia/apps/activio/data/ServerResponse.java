package com.tellelia.apps.activio.data;

/**
 * The reply to one ApiTransactionHelper request, posted on EventBus: its mapped status and body.
 */
public class ServerResponse {

    private final HTTPHelper.ClassProfileEvent status;
    private final String message;

    ServerResponse(HTTPHelper.ClassProfileEvent status, String message) {
        this.status = status;
        this.message = message;
    }

    public HTTPHelper.ClassProfileEvent getStatus() {
        return status;
    }

    /** The reply body, "" when there was none. */
    public String getMessage() {
        return message;
    }
}
