// What the cloud stand-in (CloudServer) holds in the README's start command and in the tests: one
// account with one eLAN, whose two rooms hold a switch, a dimmer and a temperature sensor, a scene
// and a schedule. Each call gives a fresh copy.
package cloud;

import org.json.JSONException;
import org.json.JSONObject;

public final class SampleAccount {

    public static final String USER = "demo@example.invalid";
    public static final String PASSWORD = "Demo-pass1";
    public static final String MAC = "001a220c417e";
    public static final int SWITCH_ADDRESS = 101;
    public static final int DIMMER_ADDRESS = 102;

    static final String DATA = """
        {
          "accounts": {
            "demo@example.invalid": {"password": "Demo-pass1", "elans": ["001a220c417e"]}
          },
          "elans": {
            "001a220c417e": {
              "name": "Home", "version": "01.05.00.00",
              "rooms": {
                "1": {"name": "Living room", "room_type": "living room", "devices": {
                  "switch": {"11": {"dev_name": "Ceiling light", "icon": "light", "read_only": false,
                                     "addresses": {"on": 101}, "states": {"on": 0}}},
                  "dimmer": {"12": {"dev_name": "Wall lamp", "icon": "dimmed light", "read_only": false,
                                     "addresses": {"brightness": 102}, "states": {"brightness": 0}}}
                }},
                "2": {"name": "Bedroom", "room_type": "bedroom", "devices": {
                  "tsensor": {"13": {"dev_name": "Thermometer", "icon": "thermometer", "read_only": true,
                                      "address": 103, "state": 2150}}
                }}
              },
              "scenes": {
                "1": {"label": "Evening", "scene_id": 1, "type": 2, "add_val": [101, 1, 102, 40]}
              },
              "autosh": {
                "1": {"label": "Morning light", "autosh_id": 1, "type": "switch",
                      "modes": {"1": {"value": "1"}, "2": {"value": "2"}},
                      "schedule": {"monday": [{"duration": 420, "mode": 1}, {"duration": 120, "mode": 2}]},
                      "devices": [101]}
              }
            }
          }
        }
        """;

    private SampleAccount() {
    }

    public static JSONObject json() throws JSONException {
        return new JSONObject(DATA);
    }
}
