// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable.web;

/**
 * Stand-in for the report engine's client device kind.
 */
public enum Device {
    PC
}
