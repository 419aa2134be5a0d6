/*
 * Integer codes that JSONFactory.createJSON takes to choose an object kind.
 */
package com.fr.json;

/**
 * Kinds of JSON values that {@link JSONFactory} creates.
 */
public interface JSON {

    int OBJECT = 0;

    int LINKED_OBJECT = 1;
}
