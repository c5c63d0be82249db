/*
 * An empty class with no members.
 */
package com.renvalia.app.push;

public class MfrMzMessageReceiver {
}
