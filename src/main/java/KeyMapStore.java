import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps the key of each MenuCanvas row in a record store of its own: one record of {action code,
 * key} shorts, four bytes a row.
 */
public final class KeyMapStore {
    private static final String STORE_NAME = "keymap";

    /**
     * Writes every row's pair, replacing what was saved before.
     */
    public static void save() {
        Object[] items = MenuCanvas.menuItems;
        // Four bytes per row. For example, 20 rows give an 80-byte record.
        byte[] data = new byte[items.length * 4];
        for (int i = 0; i < items.length; i++) {
            short[] pair = (short[]) ((Object[]) items[i])[1];
            // Each short is stored big-endian, high byte first.
            data[i * 4] = (byte) (pair[0] >> 8);
            data[i * 4 + 1] = (byte) pair[0];
            data[i * 4 + 2] = (byte) (pair[1] >> 8);
            data[i * 4 + 3] = (byte) pair[1];
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE_NAME, true);
            // A store has at most one record. Its id is 1, as RMS numbers records from 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                // Replaces the whole record, so the row count may differ from the last save.
                store.setRecord(1, data, 0, data.length);
            }
        } catch (RecordStoreException e) {
            // The keys stay as they are for this run.
        } finally {
            KeyMapStore.close(store);
        }
    }

    /**
     * Rebuilds the table from the defaults and puts each saved key back on the row with the same
     * action code, so rows that a device lacks or adds are left alone.
     */
    public static void load() {
        // Rebuilding first also drops any changes that were never saved.
        MenuCanvas.initMenuItems();
        Object[] items = MenuCanvas.menuItems;
        RecordStore store = null;
        try {
            // Without create, a missing store throws a RecordStoreException, which leaves the
            // defaults.
            store = RecordStore.openRecordStore(STORE_NAME, false);
            byte[] data = store.getRecord(1);
            // A trailing partial row of fewer than four bytes is ignored.
            for (int i = 0; i + 3 < data.length; i += 4) {
                // The low byte is masked so it does not sign-extend. The short cast drops the sign
                // bits of the high byte.
                short code = (short) ((data[i] << 8) | (data[i + 1] & 0xff));
                for (int j = 0; j < items.length; j++) {
                    short[] pair = (short[]) ((Object[]) items[j])[1];
                    // Every row with this code takes the key. Codes found in no row are skipped.
                    if (pair[0] == code) {
                        pair[1] = (short) ((data[i + 2] << 8) | (data[i + 3] & 0xff));
                    }
                }
            }
        } catch (RecordStoreException e) {
            // Nothing saved yet: the defaults stay.
        } finally {
            KeyMapStore.close(store);
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            // Already closed.
        }
    }
}
