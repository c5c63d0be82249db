package sdk.record.core.callback;

import velnedex.data.EventReporter;

/**
 * Result of the record SDK's sign-in.
 */
public interface ResultListener {
    void onSuccess();

    void onFailure(EventReporter error);
}
