/*
 * Carries one request through HttpDataConnector: the URL, optional body bytes, the listener for
 * the reply, an id, a priority and free-form extras. The connector reads the URL, body and
 * listener on its worker thread and stamps the send time. It then hands this same bundle back to
 * the listener along with the response, so the caller can match each reply to its request.
 */
package com.nortezo.infra.conn;

import java.util.HashMap;

/**
 * HTTP Data 요청을 나타낸다.
 */
public class HttpDataBundle {
    private String url;
    private IHttpDataListener listener;
    private String dataId;
    private byte[] sendData;
    private int priority;
    /**
     * Arbitrary caller values keyed by name; they travel unchanged with the bundle and can be read
     * back in the listener.
     */
    private HashMap<String, Object> extraMap;
    private long sendTime;

    public HttpDataBundle() {
        this.priority = Integer.MAX_VALUE;
        this.extraMap = new HashMap<String, Object>();
    }

    public String getURL() {
        return this.url;
    }

    public void addURL(final String url) {
        // A null argument is ignored and the previous URL is kept; the other add methods below
        // follow the same rule.
        if (url != null) {
            this.url = url;
        }
    }

    public IHttpDataListener getListener() {
        return this.listener;
    }

    public void addListener(final IHttpDataListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    public String getDataId() {
        return this.dataId;
    }

    public void addDataId(final String dataId) {
        if (dataId != null) {
            this.dataId = dataId;
        }
    }

    public byte[] getSendData() {
        return this.sendData;
    }

    public void addSendData(final byte[] sendData) {
        if (sendData != null) {
            this.sendData = sendData;
        }
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public Object getExtra(final String key) {
        return this.extraMap.get(key);
    }

    public void addExtra(final String key, final Object extra) {
        this.extraMap.put(key, extra);
    }

    /**
     * Set by the connector to System.currentTimeMillis() just before the request goes out.
     */
    public void setSendTime(final long sendTime) {
        this.sendTime = sendTime;
    }

    public long getSendTime() {
        return this.sendTime;
    }
}
