/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package app.cloud;

public class CloudRpcSwitchMap {
}
