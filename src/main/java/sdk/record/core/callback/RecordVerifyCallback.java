package sdk.record.core.callback;

import velnedex.data.ReporterConfig;

/**
 * Receives the result of one record verification (success, face/voice flags, upload payload, or
 * the error attached to the config).
 */
public interface RecordVerifyCallback {
    void report(ReporterConfig result);
}
