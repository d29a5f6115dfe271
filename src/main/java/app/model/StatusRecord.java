/*
 * Serializable status holder with text, kind, range, unit and timestamp; changed starts false.
 */
package app.model;

import java.io.Serializable;

public class StatusRecord implements Serializable {
	public String text;
	public int kind;
	public boolean changed = false;
	
	public int minimum, maximum;
	
	public String unit;
	
	public long timestamp;
}
