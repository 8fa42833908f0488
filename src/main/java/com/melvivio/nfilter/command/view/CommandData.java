/*
 * Mutable holder for the strings, byte array, timestamp, status and flag of a command result.
 * Setters fill it and getters read it, and ResultListener receives it.
 */
package com.melvivio.nfilter.command.view;

public class CommandData {
    /**
     * timestamp and enabled start at 0 and false. The other fields start at null or 0 until they
     * are set.
     */
    private long timestamp = 0;
    private int status;
    private boolean enabled = false;
    private String title;
    private String footer;
    private String name;
    private String summary;
    private byte[] bytes;
    private String label;
    private String tag;

    public String getTitle() {
        return this.title;
    }

    public String getFooter() {
        return this.footer;
    }

    public String getName() {
        return this.name;
    }

    public String getSummary() {
        return this.summary;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes to it show up here too.
     */
    public byte[] getData() {
        return this.bytes;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getLabel() {
        return this.label;
    }

    public int getStatus() {
        return this.status;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Stores nothing: the index is discarded, and setDuration discards its value in the same way.
     */
    public void setCode(int index) {
    }

    public void setData(byte[] bytes) {
        this.bytes = bytes;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDuration(long duration) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
