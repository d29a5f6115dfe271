/*
 * Thermostat settings, starting in heating mode, disabled, with a five-second poll interval. Its
 * mode enum converts to and from exact text labels.
 */
package app.model;

public class Thermostat {

  public String serial;
  public String brand;
  public String model;
  public long createdAt;
  public String[] modes;
  public ThermostatMode mode;
  public String name;
  public String location;
  public boolean enabled = false;
  public int pollSeconds = 5;

  public Thermostat() {
    mode = ThermostatMode.heating;
  }

  public enum ThermostatMode {

    heating("heating"),
    cooling("cooling"),
    heatcool("heatcool"),
    notDefined("");

    public String label;

    ThermostatMode(String label) {
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    /**
     * Matching is exact and case-sensitive. An empty string returns notDefined through its empty
     * label, and null or unknown text also returns notDefined because equals fails for every
     * value.
     */
    public static ThermostatMode fromValue(String label) {
      for (ThermostatMode st : values()) {
        if (st.label.equals(label)) {
          return st;
        }
      }
      return notDefined;
    }
  }
}
