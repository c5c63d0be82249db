/*
 * Stand-in for the maker's request base class (com.webank.normal.net.BaseParam); its subclasses
 * use none of its members.
 */
package com.webank.normal.net;

public abstract class BaseParam {
}
