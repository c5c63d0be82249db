package velnedex.data;

/**
 * Result of a record verification as handed to the caller: success (verbose), face seen (enabled),
 * voice heard (debug), the upload's encrypted payload (name) and, on failure, the attached error.
 */
public class ReporterConfig {
    private boolean enabled;
    private boolean debug;
    private boolean verbose;
    private EventReporter eventReporter;
    private String name;

    @SuppressWarnings("WeakerAccess")
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @SuppressWarnings("WeakerAccess")
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @SuppressWarnings("WeakerAccess")
    public void setVerbose(boolean flag) {
        this.verbose = flag;
    }

    @SuppressWarnings("WeakerAccess")
    public void attachReporter(EventReporter eventReporter) {
        this.eventReporter = eventReporter;
    }
    @SuppressWarnings("WeakerAccess")
    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isVerbose() {
        return verbose;
    }

    public EventReporter getEventReporter() {
        return eventReporter;
    }

    public String getName() {
        return name;
    }
}
