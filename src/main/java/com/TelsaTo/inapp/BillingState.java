/*
 * Keeps only the sku, the token and the ready flag in fields that their getters return. The
 * renewing, message, error message, timeout, title and retry-count setters accept a value and
 * store nothing.
 */
package com.TelsaTo.inapp;

// Simple holder for the sku, token and ready flag; the other setters are no-ops.
public class BillingState {
    private String sku;
    private String token;
    /**
     * Stays false until setReady is called.
     */
    private boolean ready;

    public String getSku() {
        return this.sku;
    }


    public String getToken() {
        return this.token;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setRenewing(boolean renewing) {
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setMessage(String message) {
    }

    public void setErrorMessage(String message) {
    }

    public void setTimeoutMillis(long timeoutMillis) {
    }

    public void setTitle(String title) {
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRetryCount(int retryCount) {
    }

}
