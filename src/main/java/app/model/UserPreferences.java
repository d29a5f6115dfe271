/*
 * Serializable name, address and value record; timestamp starts at -1 and both flags start false.
 */
package app.model;

import java.io.Serializable;

public class UserPreferences implements Serializable {
  public String name;
  public String address;
  public String value;
  public long timestamp = -1;
  public boolean enabled = false;
  public boolean visible = false;
}
