package quaralix.artemiy.simplescanner.library.listeners;

/**
 * Scanner callback which returns scanned data.
 */
public interface ScannerListener {
    /**
     * Invoked when data was scanned.
     *
     * @param data     Scanned data.
     * @param dataKind Kind of the scanned data.
     */
    void onDataReceive(final String data, final int dataKind);
}
