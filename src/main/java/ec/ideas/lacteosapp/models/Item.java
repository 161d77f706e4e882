/*
 * A key and value pair whose toString shows only Value.
 */
package ec.ideas.lacteosapp.models;

public class Item {
    public String Key;
    public String Value;

    public Item() {
        Key = "";
        Value = "";
    }

    public Item(String key, String value){
        Key = key;
        Value =value;
    }


    @Override
    public String toString() {
        return Value;
    }
}
