package com.fr.stable;

public class ProductConstants {

    public static final String VERSION = "8.0";
}
