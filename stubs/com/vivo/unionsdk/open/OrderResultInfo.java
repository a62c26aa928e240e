// Stand-in for the vivo store library (com.vivo.unionsdk), which is not served: see README.
package com.vivo.unionsdk.open;

/**
 * One order that the store took payment for.
 */
public class OrderResultInfo {

    private final String cpOrderNumber;
    private final String transNo;

    public OrderResultInfo(String cpOrderNumber, String transNo) {
        this.cpOrderNumber = cpOrderNumber;
        this.transNo = transNo;
    }

    public String getCpOrderNumber() {
        return cpOrderNumber;
    }

    public String getTransNo() {
        return transNo;
    }
}
