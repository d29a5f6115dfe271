/*
 * Empty class with no fields or methods beyond its type.
 */
package app.device.listener;

public class Marker {
}
