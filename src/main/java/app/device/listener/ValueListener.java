/*
 * Receives an int id together with a Sensor through notifyChanged.
 */
package app.device.listener;

import app.model.Sensor;

public interface ValueListener {

  void notifyChanged(int id, Sensor sensor);
}
