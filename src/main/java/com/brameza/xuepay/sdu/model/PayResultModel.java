/*
 * Holds the outcome of a payment, parsed from one '&'-separated string into eleven fields at fixed
 * positions and read back through getters. It implements Serializable, so the whole result can be
 * written with Java serialization.
 */
package com.brameza.xuepay.sdu.model;

import java.io.Serializable;

public class PayResultModel implements Serializable {
    private static final long serialVersionUID = 1903296252902470447L;
    private String orderNo;//订单号
    private String paidAmount;//支付金额
    private String boardingExpenses;//手续费
    private String accountType;//支付模式
    private String trjnInfoID;//唯一id
    private String businessNo;//商户号
    private String accountNo;//账号
    private String serialNo;//交易流水号
    private String businessName;//商户名称
    private String payType;//支付类型
    private String transactionDate;//交易时间

    public PayResultModel(String resultStr) {
        if (resultStr != null) {
            // Example: "O1&10.00&0&1&T9&B2&AC3&S4&Shop&2&T" splits into eleven parts that fill the
            // fields in declaration order. Any other count leaves every field null, including a
            // count changed by a value that contains '&'. String.split also drops trailing empty
            // parts, so a string ending in empty fields such as "...&&" gives fewer than eleven
            // parts and nothing is set.
            String[] resultArray = resultStr.split("&");
            if (resultArray.length == 11) {
                this.orderNo = resultArray[0];
                this.paidAmount = resultArray[1];
                this.boardingExpenses = resultArray[2];
                this.accountType = resultArray[3];
                this.trjnInfoID = resultArray[4];
                this.businessNo = resultArray[5];
                this.accountNo = resultArray[6];
                this.serialNo = resultArray[7];
                this.businessName = resultArray[8];
                this.payType = resultArray[9];
                this.transactionDate = resultArray[10];
            }
        }
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPaidAmount() {
        return paidAmount;
    }

    public String getBoardingExpenses() {
        return boardingExpenses;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getTrjnInfoID() {
        return trjnInfoID;
    }

    public String getBusinessNo() {
        return businessNo;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getPayType() {
        return payType;
    }

    public String getTransactionDate() {
        return transactionDate;
    }
}
