/*
 * Checks the JSON classes. A text round trip keeps nested objects, arrays and longs, and the typed
 * getters convert between strings and numbers. Failures throw the checked JSONException. The
 * linked object keeps its insertion order, and its keys iterator can delete entries.
 */
package com.fr.json;

import org.junit.Test;

import java.util.Arrays;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class JSONObjectTest {

    @Test
    public void textRoundTripKeepsNestedTypesAndConvertsFlags() throws Exception {
        JSONObject jo = JSONObject.create();
        jo.put("name", "a\"b").put("flag", 1).put("id", 12345678901L).put("on", true)
                .put("users", Arrays.asList("u1", "u2")).put("sub", new JSONObject().put("x", "0"));
        JSONObject back = new JSONObject(jo.toString());
        assertEquals("a\"b", back.getString("name"));
        // The int 1 is read as the string "1", and below the string "0" is read as the int 0.
        assertEquals("1", back.getString("flag"));
        assertEquals(0, back.getJSONObject("sub").getInt("x"));
        assertEquals(12345678901L, back.getLong("id"));
        assertTrue(back.getBoolean("on"));
        JSONArray users = (JSONArray) back.get("users");
        assertEquals("u2", users.getString(1));
        // getString on an object element gives that object's JSON text.
        assertEquals("{\"x\":\"0\"}", new JSONArray("[{\"x\":\"0\"}]").getString(0));
        assertEquals("", back.optString("missing"));
        // An empty object gives an empty names array, not null.
        assertEquals(0, JSONObject.getNames(new JSONObject("{}")).length);
    }

    @Test
    public void errorsAreCheckedJSONExceptions() {
        try {
            new JSONObject().getString("missing");
            fail();
        } catch (JSONException expected) {
        }
        try {
            new JSONArray("[0]").getJSONObject(0);
            fail();
        } catch (JSONException expected) {
        }
        try {
            // A null text is rejected with JSONException, like a truncated text.
            new JSONArray((String) null);
            fail();
        } catch (JSONException expected) {
        }
        try {
            new JSONArray("[1,");
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void linkedObjectKeepsOrderAndKeysRemoveDeletes() throws Exception {
        JSONObject linked = (JSONObject) JSONFactory.createJSON(JSON.LINKED_OBJECT);
        for (String k : new String[]{"z", "a", "m", "b"}) {
            linked.put(k, k);
        }
        assertEquals("{\"z\":\"z\",\"a\":\"a\",\"m\":\"m\",\"b\":\"b\"}", linked.toString());
        Iterator it = linked.keys();
        it.next();
        // Removing through the keys iterator deletes "z" from the object itself.
        it.remove();
        assertFalse(linked.has("z"));
        assertEquals(3, linked.length());
    }
}
