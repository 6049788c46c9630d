/*
 * Answer to requestReportLevel: a code and message, plus an optional Data of pay-reporting flags
 * and amounts.
 */
package com.selvora.game.sdk.net.model;

/**
 * The report level answer: code 0 is success.
 */
public class ReportLevelResultBean {
    public int code;
    public String msg;
    public Data data;

    public static class Data {
        public boolean isUploadPayData;
        public boolean isUploadPayDataWithMoney;
        public int totalPaid;
        public int limitMoney;
    }
}
