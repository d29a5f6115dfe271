/*
 * Serializable holder for a timestamp plus title and code strings.
 */
package app.model;

import java.io.Serializable;

public class Channel implements Serializable {

  public long timestamp;
  public String title, code;
}
