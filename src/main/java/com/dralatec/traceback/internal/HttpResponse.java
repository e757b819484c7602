package com.dralatec.traceback.internal;

public final class HttpResponse {
    /**
     * Holds the content of the response.
     */
    private String content;

    /**
     * Holds the response's status (server response code and message)
     */
    private Status status;

    public HttpResponse(String body, int responseCode, String responseMsg) {
        content = body;
        status = new Status(responseCode, responseMsg);
    }

    public final String getContent() {
        return content;
    }

    public final Status getStatus() { return status; }

    /**
     * This class encapsulates the server response's status (HTTP response codes and messages)
     */
    public final static class Status {
        /**
         * Server response code.
         */
        private int code;

        /**
         * Server response message.
         */
        private String message;

        public Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() { return code; }

        public final String getMessage() { return message; }
    }
}
