/*
 * Single-method plugin contract that resolves a theme from a username.
 */
package com.fr.fs.fun;

import com.fr.fs.basic.Theme;

/**
 * Plugin point (key "ThemeFinder"): the theme a user sees.
 */
public interface ThemeFinder {

    Theme find(String username);
}
