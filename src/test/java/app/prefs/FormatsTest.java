/*
 * Pins two number rules of Formats: two encoded temperatures share one word, with the true flag
 * reading the upper 16 bits, and dotted versions compare part by part as numbers.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The number rules that the cloud's temperatures and the firmware checks rest on. */
public class FormatsTest {

  @Test
  public void temperatureWordCarriesHeatingLowAndCoolingHigh() {
    long word = ((long) Formats.encodeTemperature(2600) << 16) | Formats.encodeTemperature(-250);

    // A negative value survives in the lower 16 bits: -250 comes back as -250.
    assertEquals(-250, Formats.convertTemperature(word, false));
    assertEquals(2600, Formats.convertTemperature(word, true));
    assertEquals(26.0, Formats.toTemperature(word, true) / 100, 0);
  }

  @Test
  public void versionsCompareByNumberPerPart() {
    assertEquals(1, Formats.compareVersions("01.10.00.00", "01.04.00.00"));
    assertEquals(0, Formats.compareVersions("1.4", "01.04.00.00"));
    assertEquals(-1, Formats.compareVersions(null, "0.1"));
  }
}
