package com.fr.web.platform;

import com.fr.base.Parameter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

/**
 * Parameters handed to a template run; in JSON each is {"name", "value"}.
 */
public class TransmitParameters {

    private Parameter[] parameters;

    public TransmitParameters(Parameter[] parameters) {
        this.parameters = parameters == null ? new Parameter[0] : parameters;
    }

    public JSONArray createJSON() throws JSONException {
        JSONArray ja = JSONArray.create();
        for (Parameter parameter : parameters) {
            Object value = parameter.getValue();
            ja.put(JSONObject.create().put("name", parameter.getName()).put("value", value == null ? "" : value.toString()));
        }
        return ja;
    }
}
