// The house that the eLAN stand-in (ElanBox) is loaded with in the README's start command and in
// the tests: the box's login, firmware info, two rooms, six devices (a switch, a dimmer, an RGB
// light, a shutter, a thermostat, a radiator valve) with their actions and states, a scene, a
// temperature program, an automat schedule, weather, and two energy meters (their readings and
// history) with the tariff that they price energy by. Each call gives a fresh copy.
package elan;

import org.json.JSONException;
import org.json.JSONObject;

public final class SampleHouse {

    public static final String USER = "admin";
    public static final String PASSWORD = "elan";

    public static final String SWITCH = "10001";
    public static final String DIMMER = "10002";
    public static final String RGB = "10003";
    public static final String SHUTTER = "10004";
    public static final String THERMOSTAT = "10005";
    public static final String VALVE = "10006";
    public static final String WHITE = "10007";

    static final String HOUSE = """
        {
          "user": "admin", "password": "elan",
          "name": "Home", "mac": "001a220c417e",
          "info": {"ELAN-RF version": "3.2.1", "API version": "0.4"},
          "devices": {
            "10001": {
              "device info": {"label": "Ceiling light", "type": "light", "product type": "RFSA-61M", "address": 70001},
              "actions info": {"on": {"type": "bool"}, "automat": {"type": "bool"}},
              "primary actions": ["on"], "secondary actions": ["automat"],
              "state": {"on": false, "automat": false}
            },
            "10002": {
              "device info": {"label": "Wall lamp", "type": "dimmed light", "product type": "RFDA-11B", "address": 70002},
              "actions info": {"brightness": {"type": "int", "min": 0, "max": 100, "step": 10}, "automat": {"type": "bool"}},
              "primary actions": ["brightness"], "secondary actions": ["automat"],
              "state": {"brightness": 0, "automat": false}
            },
            "10003": {
              "device info": {"label": "LED strip", "type": "rgb light", "product type": "RF-RGB-LED-550", "address": 70003},
              "actions info": {
                "red": {"type": "int", "min": 0, "max": 255, "step": 1},
                "green": {"type": "int", "min": 0, "max": 255, "step": 1},
                "blue": {"type": "int", "min": 0, "max": 255, "step": 1},
                "brightness": {"type": "int", "min": 0, "max": 255, "step": 1},
                "demo": {"type": "bool"},
                "automat": {"type": "bool"}
              },
              "primary actions": ["brightness"], "secondary actions": ["red", "green", "blue", "demo", "automat"],
              "state": {"red": 255, "green": 255, "blue": 255, "brightness": 0, "demo": false, "automat": false}
            },
            "10004": {
              "device info": {"label": "Window blinds", "type": "shutters", "product type": "RFJA-12B", "address": 70004},
              "actions info": {
                "roll up": {"type": null}, "roll down": {"type": null}, "stop": {"type": null},
                "automat": {"type": "bool"}, "set time": {"type": "int", "min": 2, "max": 3600, "step": 1}
              },
              "primary actions": ["roll up", "roll down"], "secondary actions": ["stop", "automat", "set time"],
              "state": {"roll up": false, "roll down": false, "automat": false, "set time": 60}
            },
            "10005": {
              "device info": {"label": "Living room heating", "type": "temperature regulation area", "product type": "HeatCoolArea", "address": 70005},
              "actions info": {
                "requested temperature": {"type": "number", "min": 5, "max": 35, "step": 0.5},
                "correction": {"type": "number", "min": -5, "max": 5, "step": 0.5},
                "mode": {"type": "int", "min": 1, "max": 4, "step": 1},
                "controll": {"type": "int", "min": 1, "max": 4, "step": 1},
                "power": {"type": "int", "min": 0, "max": 2, "step": 1}
              },
              "primary actions": ["requested temperature"], "secondary actions": ["mode", "controll", "power"],
              "schedule": "1", "heating devices": [], "cooling devices": [],
              "state": {"temperature": 21.5, "requested temperature": 22.0, "correction": 0.0, "mode": 1, "controll": 1, "power": 1, "open window": false}
            },
            "10006": {
              "device info": {"label": "Bedroom radiator", "type": "heating", "product type": "RFATV-1", "address": 70006},
              "actions info": {
                "requested temperature": {"type": "number", "min": 4, "max": 39, "step": 0.5},
                "open window sensitivity": {"type": "int", "min": 0, "max": 3, "step": 1},
                "open window off time": {"type": "int", "min": 0, "max": 60, "step": 10}
              },
              "primary actions": ["requested temperature"], "secondary actions": ["open window sensitivity", "open window off time"],
              "state": {"temperature": 19.5, "requested temperature": 21.0, "open valve": 40, "open window": false, "battery": true,
                        "open window sensitivity": 1, "open window off time": 20}
            },
            "10007": {
              "device info": {"label": "Reading lamp", "type": "dimmed light", "product type": "RF-White-LED-675", "address": 70007},
              "actions info": {
                "brightness": {"type": "int", "min": 0, "max": 100, "step": 1},
                "white balance": {"type": "int", "min": 0, "max": 255, "step": 1},
                "automat": {"type": "bool"}
              },
              "primary actions": ["brightness"], "secondary actions": ["white balance", "automat"],
              "state": {"brightness": 0, "white balance": 128, "automat": false}
            }
          },
          "rooms": {
            "20001": {
              "room info": {"label": "Living room", "type": "living room"},
              "floorplan": null,
              "devices": {"10001": {"coordinates": [0.2, 0.3]}, "10003": {"coordinates": [0.6, 0.3]}, "10005": {"coordinates": null}},
              "scenes": {"30001": {"coordinates": [0.5, 0.8]}}
            },
            "20002": {
              "room info": {"label": "Bedroom", "type": "bedroom"},
              "floorplan": null,
              "devices": {"10002": {"coordinates": [0.4, 0.5]}, "10004": {"coordinates": [0.9, 0.1]}, "10006": {"coordinates": null}, "10007": {"coordinates": null}}
            }
          },
          "scenes": {
            "30001": {"label": "Evening", "icon_type": 0, "actions": [{"10001": {"on": "true"}}, {"10002": {"brightness": "40"}}]}
          },
          "floorplans": {},
          "temperature": {
            "sources": {
              "1": {"label": "Living room heating", "device": "10005", "type": "temperature"}
            },
            "schedules": {
              "1": {
                "label": "Workdays", "hysteresis": 0.5,
                "modes": {"1": {"min": 17, "max": 18}, "2": {"min": 19, "max": 20}, "3": {"min": 21, "max": 22}, "4": {"min": 23, "max": 24}},
                "schedule": {
                  "monday": [{"mode": 1, "duration": 360}, {"mode": 3, "duration": 960}, {"mode": 1, "duration": 120}],
                  "tuesday": [{"mode": 1, "duration": 360}, {"mode": 3, "duration": 960}, {"mode": 1, "duration": 120}],
                  "wednesday": [{"mode": 1, "duration": 360}, {"mode": 3, "duration": 960}, {"mode": 1, "duration": 120}],
                  "thursday": [{"mode": 1, "duration": 360}, {"mode": 3, "duration": 960}, {"mode": 1, "duration": 120}],
                  "friday": [{"mode": 1, "duration": 360}, {"mode": 3, "duration": 960}, {"mode": 1, "duration": 120}],
                  "saturday": [{"mode": 2, "duration": 1440}],
                  "sunday": [{"mode": 2, "duration": 1440}]
                }
              }
            }
          },
          "automat": {
            "schedules": {
              "1": {
                "label": "Blinds", "type": "shutters", "devices": ["10004"],
                "modes": {"0": {}, "1": {}},
                "schedule": {
                  "monday": [{"mode": 1, "duration": 420}, {"mode": 0, "duration": 1020}],
                  "tuesday": [{"mode": 1, "duration": 420}, {"mode": 0, "duration": 1020}],
                  "wednesday": [{"mode": 1, "duration": 420}, {"mode": 0, "duration": 1020}],
                  "thursday": [{"mode": 1, "duration": 420}, {"mode": 0, "duration": 1020}],
                  "friday": [{"mode": 1, "duration": 420}, {"mode": 0, "duration": 1020}],
                  "saturday": [{"mode": 1, "duration": 540}, {"mode": 0, "duration": 900}],
                  "sunday": [{"mode": 1, "duration": 540}, {"mode": 0, "duration": 900}]
                }
              }
            }
          },
          "limits": {"schedules": 16, "devices in schedule": 8, "hysteresis": 0.5},
          "weather": {
            "source": "giom 3000", "temp": 12.5, "pressure": 1013.0, "wind speed": 3.2, "wind direction": 180,
            "wind gust": 5, "wind chill": 11.0, "systemp": 25.0, "relative humidity": 60.0, "absolute humidity": 7.5
          },
          "energy": {
            "10001": {"power": 40.0, "energy": 12.6, "history": [
              {"from": 1735686000, "to": 1735772400, "energy": 1.2}, {"from": 1735772400, "to": 1735858800, "energy": 0.9}]},
            "10002": {"power": 15.0, "energy": 3.4, "history": [{"from": 1735686000, "to": 1735772400, "energy": 0.4}]}
          },
          "tariff": {"price": 4.5, "currency": "CZK"}
        }
        """;

    private SampleHouse() {
    }

    public static JSONObject json() throws JSONException {
        return new JSONObject(HOUSE);
    }
}
