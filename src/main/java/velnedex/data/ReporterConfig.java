package velnedex.data;

/**
 * All setters and attachReporter ignore their arguments and keep no state, so calling them has no
 * effect.
 */
public class ReporterConfig {
    @SuppressWarnings("WeakerAccess")
    public void setEnabled(boolean enabled) {

    }

    @SuppressWarnings("WeakerAccess")
    public void setDebug(boolean debug) {

    }

    @SuppressWarnings("WeakerAccess")
    public void setVerbose(boolean flag) {

    }

    @SuppressWarnings("WeakerAccess")
    public void attachReporter(EventReporter eventReporter) {
    }
    @SuppressWarnings("WeakerAccess")
    public void setName(String name) {
    }
}
