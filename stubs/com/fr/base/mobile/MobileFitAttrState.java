// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.base.mobile;

/**
 * Stand-in for the form engine's mobile fit mode of an element case widget.
 */
public enum MobileFitAttrState {
    HORIZONTAL
}
