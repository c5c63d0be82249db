/*
 * Process-wide settings singleton holding an enabled flag and a certificate array. The
 * holder-class idiom creates the single instance lazily on the first getInstance call.
 */
package com.webank.mbank.turingfacedefend.util;

public class TuringSettings {
    private boolean initialized = false;
    private boolean enabled;
    private String[] certs;

    public static TuringSettings getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean getInitialized() {
        return this.initialized;
    }

    private TuringSettings() {
    }

    public String[] getCerts() {
        return certs;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getCerts.
     */
    public void setCerts(String[] certs) {
        this.certs = certs;
    }

    private static class InstanceHolder {
        private static final TuringSettings INSTANCE = new TuringSettings();
    }
}
