package com.fr.fs.web;

/**
 * The signed-in user lacks the module privilege a command needs.
 */
public class NoPrivilegeException extends Exception {
}
