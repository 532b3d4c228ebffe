/*
 * Gson target for the report-reason response; Gson fills the private fields by reflection, and
 * data stays null when the JSON has no data key.
 */
package com.milavia.components.entry;

import java.util.List;

/**
 * The server's report reasons: {"code":..,"data":[{"typeId":..,"content":..}]}.
 */
public class TRReportEntry {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int typeId;
        private String content;

        public int getTypeId() {
            return typeId;
        }

        public String getContent() {
            return content;
        }
    }
}
