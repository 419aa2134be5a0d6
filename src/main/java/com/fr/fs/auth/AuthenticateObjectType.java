/*
 * A sign-in target kind that is saved as XML and reports a numeric mark.
 */
package com.fr.fs.auth;

import com.fr.stable.xml.XMLable;

/**
 * What a mobile sign-in is checked against; markType tells the pages which kind it is.
 */
public interface AuthenticateObjectType extends XMLable {

    int markType();
}
