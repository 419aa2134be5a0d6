package com.fr.stable.web;

/**
 * Stand-in for the report engine's client device kind.
 */
public enum Device {
    PC
}
