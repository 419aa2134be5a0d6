package com.fr.base.mobile;

/**
 * Stand-in for the form engine's mobile fit mode of an element case widget.
 */
public enum MobileFitAttrState {
    HORIZONTAL
}
