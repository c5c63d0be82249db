/*
 * Callbacks for setting an OK result with data, asking whether to exit to main for a request code,
 * and starting activities.
 */
package com.renvalia.app.base;

import android.os.Bundle;

public interface PublishActivityCallBack {

	void setResultOk(Bundle data);

	boolean appExitMain(int requestCode);

	void startActivity(Class<?> cls, Bundle data);

	void openActivityForResult(Class<?> cls, int requestCode, Bundle data);


}
