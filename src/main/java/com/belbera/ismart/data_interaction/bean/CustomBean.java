package com.belbera.ismart.data_interaction.bean;

/**
 * A custom or extra air-conditioner key in the exported data (Gson).
 */
public class CustomBean {

    private String name;
    private String index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
