package app.model;

import java.io.Serializable;

/**
 * A source of measured values; its kind tells which of an EnergyRecord's readings it fills.
 */
public class Sensor implements Serializable {

  /**
   * Java serialization stores enum constants by name, so renaming one breaks objects serialized
   * earlier.
   */
  public enum SensorKind {
    energy,
    temperature,
    humidity
  }
}
