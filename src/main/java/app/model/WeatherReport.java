/*
 * Fills a weather record from a JSON object whose "source" text picks one of two layouts. Each
 * layout sets its own subset of fields and leaves the rest untouched. An object without "source",
 * or with an unrecognized one, changes nothing.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherReport implements Serializable {
  public String source;
  public double temp;
  public double pressure;
  public double windSpeed;
  public double windDeg;
  public String weather;
  public String coord;
  public String name;
  public String country;
  public String description;
  public String city;
  public String main;
  public int windDirection;
  public int windGust;
  public String icon;
  public int clouds;
  public int humidity;
  public int sunrise;
  public int sunset;
  public double windChill;
  public double sysTemp;
  public double relativeHumidity;
  public double absoluteHumidity;

  public void parse(JSONObject object) throws JSONException {

    if(object.has("source")){
      source = object.getString("source");
      switch(source){
        // Subtracting 273.15 turns 293.15 into 20.0 degrees Celsius. The wind object is optional,
        // and within it only deg is optional; every other key read here must exist, or the getter
        // throws JSONException.
        case "api.openweathermap.org":
          // temperature arrives in Kelvin
          temp = object.getDouble("temp") - 273.15;
          pressure = object.getDouble("pressure");
          humidity = object.getInt("humidity");
          sunrise = object.getInt("sunrise");
          sunset = object.getInt("sunset");
              if (!object.isNull("wind")) {
                JSONObject wind = object.getJSONObject("wind");
                windSpeed = wind.getDouble("speed");
                if (wind.has("deg"))
                  windDeg = wind.getDouble("deg");
              }
          weather = object.getString("weather");
          coord = object.getString("coord");
          name = object.getString("name");
          country = object.getString("country");
          break;
        // This layout reads keys containing spaces and fills the station fields (gust, wind chill,
        // system temperature and both humidities) instead of sunrise, sunset, coordinates and
        // names.
        case "giom 3000":
          temp = object.getDouble("temp");
          pressure = object.getDouble("pressure");
          windSpeed = object.getDouble("wind speed");
          windDirection = object.getInt("wind direction");
          windGust = object.getInt("wind gust");
          windChill = object.getDouble("wind chill");
          sysTemp = object.getDouble("systemp");
          relativeHumidity = object.getDouble("relative humidity");
          absoluteHumidity = object.getDouble("absolute humidity");
          break;
      }
    }
  }
}
