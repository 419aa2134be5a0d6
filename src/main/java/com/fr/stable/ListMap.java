package com.fr.stable;

import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in insertion order.
 */
public class ListMap<K, V> extends LinkedHashMap<K, V> {
}
