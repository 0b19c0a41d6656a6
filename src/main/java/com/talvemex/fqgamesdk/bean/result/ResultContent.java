package com.talvemex.fqgamesdk.bean.result;

import com.google.gson.Gson;

/**
 * Every answer of the SDK server: a head whose responseCode "00000" means success, and a body.
 */
public class ResultContent<T> {
    private Head head;
    private T body;

    public Head getHead() {
        return head;
    }

    public T getBody() {
        return body;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    public static class Head {
        private String responseCode;
        private String responseMsg;

        public String getResponseCode() {
            return responseCode;
        }

        public String getResponseMsg() {
            return responseMsg;
        }
    }
}
