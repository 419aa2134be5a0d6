/*
 * Converts template parameters to and from a JSON array, keeping table column and formula values
 * typed. parseJSON builds a Parameter from each element according to its type tag, createJSON
 * writes them back with the same tags, and toArray hands the array to the caller. Plain values
 * travel as text both ways, so a number comes back as a string.
 */
package com.fr.web.platform;

import com.fr.base.BaseFormula;
import com.fr.base.Parameter;
import com.fr.data.impl.TableColumn;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.Serializable;

/**
 * Parameters handed to a template run. In JSON each is {"name", "value"}; a data set column value
 * is {"type":"TableColumn","value":{"columnIndex","tableDataName"}}, a formula {"type":"Formula","value":"=..."}.
 */
public class TransmitParameters implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String TABLE_COLUMN = "TableColumn";
    private static final String FORMULA = "Formula";

    private Parameter[] parameters;

    public TransmitParameters(Parameter[] parameters) {
        // Null becomes an empty array, so toArray and createJSON never see null.
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public static TransmitParameters parseJSON(JSONArray ja) throws JSONException {
        // A null array gives zero parameters instead of an exception.
        Parameter[] parameters = new Parameter[ja == null ? 0 : ja.length()];
        for (int i = 0; i < parameters.length; i++) {
            JSONObject jo = ja.getJSONObject(i);
            Object value;
            if (TABLE_COLUMN.equals(jo.optString("type"))) {
                // The column fields are read with getJSONObject, getString and getInt, so a column
                // value without tableDataName or columnIndex throws JSONException. Other missing
                // keys fall back to the opt defaults.
                JSONObject column = jo.getJSONObject("value");
                value = new TableColumn(column.getString("tableDataName"), column.getInt("columnIndex"));
            } else if (FORMULA.equals(jo.optString("type"))) {
                // The formula text is passed on as given, for example "=1+1".
                value = new BaseFormula(jo.optString("value"));
            } else {
                // Any other or missing type keeps the value as text from optString.
                value = jo.optString("value");
            }
            parameters[i] = new Parameter(jo.optString("name"), value);
        }
        return new TransmitParameters(parameters);
    }

    public JSONArray createJSON() throws JSONException {
        JSONArray ja = JSONArray.create();
        for (Parameter parameter : parameters) {
            JSONObject jo = JSONObject.create().put("name", parameter.getName());
            Object value = parameter.getValue();
            if (value instanceof TableColumn) {
                TableColumn column = (TableColumn) value;
                jo.put("type", TABLE_COLUMN);
                jo.put("value", JSONObject.create().put("columnIndex", column.getColumnIndex())
                        .put("tableDataName", column.getTableDataName()));
            } else if (value instanceof BaseFormula) {
                jo.put("type", FORMULA);
                jo.put("value", ((BaseFormula) value).getContent());
            } else {
                // Untyped values get no type key and are written as text. Null becomes "", so
                // reading it back gives an empty string, not null.
                jo.put("value", value == null ? "" : value.toString());
            }
            ja.put(jo);
        }
        return ja;
    }

    public Parameter[] toArray() {
        // Returns the held array itself, so changes to it show up in later createJSON calls.
        return parameters;
    }
}
