/*
 * Stand-in for the chinaums unified pay plugin (a payment service that can't be had here): it
 * takes the request and pays nothing.
 */
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
