package com.telbevan.telbevan.util;

import static org.junit.Assert.assertEquals;

import com.belbera.ismart.constant.RequestParamsHelper;

import org.junit.Test;

public class JsonBuilderTest {

    @Test
    public void commandKeepsItsKeyOrder() {
        String json = new JsonBuilder(RequestParamsHelper.transitCode("HD2-123456", "ABCD", RequestParamsHelper.TYPE_RF)).toString();
        assertEquals("{\"app_cmd\":\"3\",\"imei\":\"HD2-123456\",\"SubDev\":\"11\",\"app_ircode\":\"ABCD\",\"sec\":\"0\"}", json);
    }
}
