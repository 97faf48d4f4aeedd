package com.talnoria.esocialbike.mobileapp.bluetooth.addon;

/**
 * Abstract class representing a command sent over Bluetooth. It defines methods and parameters that are common to all Bluetooth commands.
 *
 * @param <V> type of object created by parsing the data received from the command.
 * @param <T> type of entity to be saved with the data received from the command.
 */
public abstract class BleCommand<V, T> {

    // The data of the command
    private byte[] data;
    // The response of the command
    private byte[] response;
    // The name of the command for identification purposes
    private String name;
    // If true, the command will wait the response in order to complete itself, false otherwise
    private boolean waitResponse;

    /**
     * Adds the response retrieved from the command.
     *
     * @param response the array of bytes retrieved from the command.
     */
    public void addResponse(byte[] response) {
        // Replaces any earlier response. Commands with chunked replies override this to append
        // instead.
        this.response = response;
    }

    /**
     * Returns the data of the command
     *
     * @return the data of the command.
     */
    public byte[] getData() {
        // Returns the stored array itself, so changes by the caller affect the command.
        return data;
    }

    /**
     * Returns the name of the command
     *
     * @return the name of the command.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the data retrieved from the command.
     *
     * @return the array of bytes retrieved from the command.
     */
    public byte[] getResponse() {
        // Null until the first response is added or set.
        return response;
    }

    /**
     * Checks if the command needs to wait for a response before ending, based on the Notify/Indicate feature of the Bluetooth communication.
     *
     * @return true if the command is still awaiting to receive the data of a command with Notify/Indicate feature, false otherwise.
     */
    public boolean isWaitResponse() {
        return waitResponse;
    }

    /**
     * Sets the data of the command
     *
     * @param data the data of the command.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Sets the name of the command
     *
     * @param name the name of the command.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the data received from the command, useful for commands that have the Notify/Indicate feature enables.
     *
     * @param response the data received from the command.
     */
    public void setResponse(byte[] response) {
        // Always replaces the whole buffer. The appending addResponse overrides rely on this to
        // store the concatenated result.
        this.response = response;
    }

    /**
     * Sets if the command needs to wait for a response before ending, based on the Notify/Indicate feature of the Bluetooth communication.
     *
     * @param waitResponse true if the command needs to wait for a response, false otherwise.
     */
    public void setWaitResponse(boolean waitResponse) {
        this.waitResponse = waitResponse;
    }

    /**
     * Returns the key used to identify the observers that should be notified when this command finishes.
     *
     * @return the key used to identify the observers to be notified.
     */
    public String getObserverKey() {
        // Commands that return true from shouldNotifyObservers override this with their own key.
        return "";
    }

    /**
     * Returns the entity that was saved, after the save is done.
     *
     * @return the entity that was saved.
     */
    public Object getSavedData() {
        // Null by default. Only subclasses that produce a result after save override this.
        return null;
    }

    /**
     * Parses the data received by the command.
     *
     * @return the object created after parsing the data.
     */
    public abstract V parse();

    /**
     * Saves the data received by the command.
     *
     * @param entity the entity to be saved.
     */
    public abstract void save(T entity);

    /**
     * Determines whether observers should be notified of the info this command handles.
     *
     * @return Whether a command should trigger notifications. Defaults to false.
     */
    public boolean shouldNotifyObservers() {
        // Notification is opt-in. Subclasses that enable it also override getObserverKey.
        return false;
    }

    /**
     * Determines whether a command should not trigger notifications.
     *
     * @return Whether a command should not trigger notifications. Defaults to false.
     */
    public boolean shouldNotNotify() {
        // Separate from shouldNotifyObservers. Neither default affects the other.
        return false;
    }

}
