/*
 * Gson-shaped holder for one remote or table row in the exported data. All fields are strings or
 * lists of strings. Only devId, index, name, subDevType, remotecategory, custom, ircodes and more
 * have getters; image and version can only be set.
 */
package com.belbera.ismart.data_interaction.bean;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A remote on a hub (or a row of a socket's table) in the exported data (Gson): its keys' codes
 * by position, its custom keys and its extra key names.
 */
public class SubDataBean {

    private String devId;
    private String image;
    /**
     * Kept as a string rather than a number, just as it appears in the JSON.
     */
    private String index;
    private String name;
    private String subDevType;
    private String version;
    private String remotecategory;
    /**
     * Each entry pairs a custom key's name with its index; the field is null when the JSON omits
     * it.
     */
    private List<CustomBean> custom;
    /**
     * The declared LinkedHashMap makes Gson keep each map's entries in the order they appear in
     * the JSON, so iterating a map returns the codes in stored order.
     */
    private List<LinkedHashMap<String, String>> ircodes;
    /**
     * Plain name strings with no codes attached; their position in the list is their only order.
     */
    private List<String> more;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubDevType() {
        return subDevType;
    }

    public void setSubDevType(String subDevType) {
        this.subDevType = subDevType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRemotecategory() {
        return remotecategory;
    }

    public void setRemotecategory(String remotecategory) {
        this.remotecategory = remotecategory;
    }

    public List<CustomBean> getCustom() {
        return custom;
    }

    public void setCustom(List<CustomBean> custom) {
        this.custom = custom;
    }

    public List<LinkedHashMap<String, String>> getIrcodes() {
        return ircodes;
    }

    public void setIrcodes(List<LinkedHashMap<String, String>> ircodes) {
        this.ircodes = ircodes;
    }

    public List<String> getMore() {
        return more;
    }

    public void setMore(List<String> more) {
        this.more = more;
    }
}
