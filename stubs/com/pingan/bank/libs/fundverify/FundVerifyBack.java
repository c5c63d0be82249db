/*
 * Stand-in for the Ping An fund-verify SDK (a payment service that can't be had here): it answers
 * unpaid, reporting the check as failed for the order it was given.
 */
package com.pingan.bank.libs.fundverify;

public interface FundVerifyBack {
    void startCheck();

    void processCheck();

    void finishCheck();

    void failedCheck(String orderId);
}
