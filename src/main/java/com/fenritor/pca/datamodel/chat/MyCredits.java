package com.fenritor.pca.datamodel.chat;

import java.util.HashMap;

/**
 * Credit counters change only through the setters. Both setId and the package-private constructor
 * assign uid. sendServerRequest issues no request.
 */
public class MyCredits extends BaseClass {
    private String uid;
    private int balance;
    private int earned;
    private int spent;

    MyCredits(String uid) {
        this.uid = uid;
    }

    public MyCredits() {
    }

    public void sendServerRequest() {

    }

    public String getUid() {
        return uid;
    }

    public HashMap<String, String> getTransactionHistory(int from, int length) {
        HashMap<String, String> result = new HashMap<String, String>();
        return result;
    }

    public boolean performAction(String actionId) {
        return true;
    }

    public void performTopUp(int creditsAmount, int price, String currency, String paymentMethod, String details) {

    }

    public void setId(String id) {
        this.uid = id;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setEarned(int earned) {
        this.earned = earned;
    }

    public void setSpent(int spent) {
        this.spent = spent;
    }

    public int getBalance() {
        return balance;
    }

    public int getEarned() {
        return earned;
    }

    public int getSpent() {
        return spent;
    }
}
