/*
 * Plain holder of the init settings: two strings and four ports. Every field keeps the Java
 * default until set, so strings start as null and ports as 0, and nothing here validates the
 * values.
 */
package com.telbevan.telbevan.bean;

/**
 * Settings for TelbeVan.init. Empty strings and zero ports keep the defaults.
 */
public class EntryBean {

    /**
     * null until setFilterTag is called.
     */
    private String filterTag;
    private String url;
    /**
     * The port fields are plain ints with no range check, so any int, including negative values,
     * is stored as given.
     */
    private int smartConfigPort;
    private int localCommunicationPort;
    private int remoteCommunicationPort;
    private int probePort;

    public String getFilterTag() {
        return filterTag;
    }

    public void setFilterTag(String filterTag) {
        this.filterTag = filterTag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSmartConfigPort() {
        return smartConfigPort;
    }

    public void setSmartConfigPort(int smartConfigPort) {
        this.smartConfigPort = smartConfigPort;
    }

    public int getLocalCommunicationPort() {
        return localCommunicationPort;
    }

    public void setLocalCommunicationPort(int localCommunicationPort) {
        this.localCommunicationPort = localCommunicationPort;
    }

    public int getRemoteCommunicationPort() {
        return remoteCommunicationPort;
    }

    public void setRemoteCommunicationPort(int remoteCommunicationPort) {
        this.remoteCommunicationPort = remoteCommunicationPort;
    }

    public int getProbePort() {
        return probePort;
    }

    public void setProbePort(int probePort) {
        this.probePort = probePort;
    }
}
