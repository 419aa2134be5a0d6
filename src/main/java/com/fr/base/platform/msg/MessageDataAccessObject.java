package com.fr.base.platform.msg;

/**
 * A store of platform messages that a module registers with MessageHelper.
 */
public interface MessageDataAccessObject {
}
