/*
 * Static final literals, which compilers inline into callers, so changing one needs those callers
 * recompiled.
 */
package com.fr.stable;

/**
 * Product version and the default addresses used when the site settings name none.
 */
public class ProductConstants {

    public static final String VERSION = "8.0";

    public static final String BUSINESS_EMAIL = "business@localhost";

    public static final String REGISTER_URL = "http://localhost:8075/register";
}
