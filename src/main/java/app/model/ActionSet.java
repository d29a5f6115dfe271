/*
 * Holds one named action as parallel arrays of keys and values, stored as given rather than
 * copied.
 */
package app.model;

import java.io.Serializable;

public class ActionSet implements Serializable{
    public String keys[];
    public String values[];
    public String name;
    public ActionSet(String keys[], String[] values, String name){
        this.keys = keys;
        this.values = values;
        this.name = name;
    }
}
