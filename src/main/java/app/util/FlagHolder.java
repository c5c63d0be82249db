package app.util;

/**
 * Debug switch of the record page: when on, the face overlay draws its debug marks. Off unless set.
 */
public class FlagHolder {
    private static final FlagHolder INSTANCE = new FlagHolder();
    private boolean flag;

    public static FlagHolder getInstance() {
        return INSTANCE;
    }

    public boolean getFlag() {
        return flag;
    }
}
