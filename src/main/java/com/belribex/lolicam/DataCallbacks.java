package com.belribex.lolicam;

/**
 * Items read from the app's resource packages (".wf") and the listener that receives them.
 */
public final class DataCallbacks {

    /** One item of a package: its type, its id and its bytes. */
    public static final class DataItem {
        public final int type;
        public final int id;
        public final byte[] bytes;

        public DataItem(int type, int id, byte[] bytes) {
            this.type = type;
            this.id = id;
            this.bytes = bytes;
        }
    }

    /** Progress of a package read. */
    public static final class ProgressInfo {
    }

    /** Receives the items of a package as it is read. */
    public interface Listener {
        boolean onProgress(ProgressInfo progress);

        boolean onItem(DataItem item);

        void onComplete();

        void onError(Exception e);
    }

    private DataCallbacks() {
    }
}
