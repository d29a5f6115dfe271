/*
 * Empty class with no fields or methods beyond its type.
 */
package app.model;

public class SwitchMaps {
}
