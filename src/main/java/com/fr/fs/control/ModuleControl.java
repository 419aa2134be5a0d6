/*
 * Singleton that lists the platform modules by reflecting over the public constant fields of
 * FSConstants.MODULEID. It builds the home page's module list from the modules the user holds,
 * checking each one through UserControl.hasModulePrivilege.
 */
package com.fr.fs.control;

import com.fr.fs.web.FSConstants;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The platform modules (FSConstants.MODULEID).
 */
public class ModuleControl {

    private static final ModuleControl INSTANCE = new ModuleControl();

    public static ModuleControl getInstance() {
        return INSTANCE;
    }

    public List<Long> getAllModuleIDs() {
        List<Long> ids = new ArrayList<Long>();
        // The order of getFields isn't specified, so callers shouldn't rely on the order of the
        // returned ids.
        for (Field field : FSConstants.MODULEID.class.getFields()) {
            try {
                ids.add(field.getLong(null));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return ids;
    }

    /**
     * The modules the user holds, as {id, name} for the home page.
     */
    public JSONArray getModuleRootShowInfo(long userId) throws Exception {
        JSONArray modules = new JSONArray();
        for (Field field : FSConstants.MODULEID.class.getFields()) {
            long id = field.getLong(null);
            if (UserControl.getInstance().hasModulePrivilege(userId, id)) {
                JSONObject module = new JSONObject();
                module.put("id", id);
                // The shown name is the constant's field name in lower case; for example, a field
                // REPORT gives "report".
                module.put("name", field.getName().toLowerCase());
                modules.put(module);
            }
        }
        return modules;
    }
}
