/*
 * Carries one management-menu entry from a module to the menu. Only the name key has a getter; the
 * url, id and both indexes are held as given.
 */
package com.fr.fs.base.entity;

/**
 * An entry of the management menu that a module adds: the text key of its name, its module id
 * (the privilege it needs) and its place in the menu.
 */
public class PlatformManageModule {

    private String nameKey;
    private String url;
    private long id;
    private int parentIndex;
    private int index;

    public PlatformManageModule(String nameKey, String url, long id, int parentIndex, int index) {
        this.nameKey = nameKey;
        this.url = url;
        this.id = id;
        this.parentIndex = parentIndex;
        this.index = index;
    }

    public String getNameKey() {
        return nameKey;
    }

}
