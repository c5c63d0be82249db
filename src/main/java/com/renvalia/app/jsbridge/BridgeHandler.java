/*
 * Declares one handler method taking a data string and a CallBackFunction.
 */
package com.renvalia.app.jsbridge;

public interface BridgeHandler {

	void handler(String data, CallBackFunction function);

}
