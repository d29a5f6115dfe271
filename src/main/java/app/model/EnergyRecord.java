/*
 * Serializable record of a sensor kind, a total, parallel string arrays and summary statistics,
 * with a nested Sample for one valued time span.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONArray;

public class EnergyRecord implements Serializable {

  public long recordId = -1;
  public Sensor.SensorKind sensorType;
  public double total;
  public String[] labels;
  public String[] ids;
  public String[] keys;
  public String[] values;
  public String[] units;
  /**
   * Transient, so it is not serialized and is null after deserialization until reset runs.
   */
  public transient JSONArray pending;
  public long startTime, endTime;
  public double minHumidity, avgHumidity, maxHumidity;
  public double minTemp, avgTemp, maxTemp;
  public double power, energy;

  /**
   * Sets the kind, zeroes total, and empties labels and pending. The other arrays and the
   * statistics keep their values.
   */
  public void reset(Sensor.SensorKind sensorType) {
    this.sensorType = sensorType;
    total = 0;
    labels = new String[0];
    pending = new JSONArray();
  }

  public static class Sample implements Serializable {

    public long from, to;
    public double value;
    public Sensor.SensorKind kind;
  }
}
