package app.device.listener;

/**
 * Receives what a picker or an editing dialog returns; the event tells which choice it was.
 */
public interface ActionListener {

    void onEvent(CallbackEvent event, Object value);

    void onEvent(CallbackEvent event, Object... values);

    /**
     * Names the picker or dialog that answered, so the receiver knows how to read the value.
     */
    enum CallbackEvent {
        elanList,
        cloudDevice,
        fileType,
        iconSceneType,
        sceneActions
    }
}
