/*
 * Gson-shaped holder for one main device in the exported data; only udid, name, key and dev have
 * getters, and image, ip, mask and online can only be set.
 */
package com.belbera.ismart.data_interaction.bean;

import java.util.List;

/**
 * A socket or hub in the exported data (Gson), with the rows of its own table in dev.
 */
public class MainDataBean {

    private String udid;
    private String name;
    private String key;
    private String image;
    private String ip;
    private String mask;
    private String online;
    /**
     * Gson leaves this null when the JSON has no dev array, so iterate it only after a null check.
     */
    private List<SubDataBean> dev;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public List<SubDataBean> getDev() {
        return dev;
    }

    public void setDev(List<SubDataBean> dev) {
        this.dev = dev;
    }
}
