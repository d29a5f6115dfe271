package app.device.listener;

/**
 * Told when a room's list binds its first row (loading begins at the top) or its last row (loading
 * ends at the bottom).
 */
public interface RoomPagingListener {

    /**
     * Fires when row zero is bound; onLoadingEnd fires when the last row is bound.
     */
    void onLoadingBegin();

    void onLoadingEnd();
}
