package app.model;

/**
 * Empty class with no fields or methods.
 */
public class DeviceChannel2SwitchMap {
}
