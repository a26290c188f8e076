/*
 * Serializable channel record with an id, a name, a type name (Gson reads it from the JSON key
 * "type_name") and a column count that defaults to 1.
 */
package com.renrario.watching.page.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Channel implements Serializable{

    public int id;
    public String name;
    @SerializedName("type_name")
    public String typeName;
    public int column = 1;

    public Channel() {}

    public Channel(int id, String name, String typeName, int column) {
        this.id = id;
        this.name = name;
        this.typeName = typeName;
        this.column = column;
    }

    /**
     * With a null argument no field is copied, so the result keeps its defaults: id 0, names null
     * and column 1.
     */
    public Channel(Channel o) {
        if (o != null) {
            id = o.id;
            name = o.name;
            typeName = o.typeName;
            column = o.column;
        }
    }
}
