/*
 * Stand-in for the maker's "normal" library (com.webank.normal, not served): the base of request
 * parameter holders; nothing of it is called.
 */
package com.webank.normal.net;

public abstract class BaseParam {
}
