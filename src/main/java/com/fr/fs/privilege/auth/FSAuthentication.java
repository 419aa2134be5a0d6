/*
 * Holds one User fixed at construction. There is no setter. FSAuthenticationManager creates it for
 * signed-in requests.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;

/**
 * The login of a request: the signed-in user.
 */
public class FSAuthentication {

    private User user;

    public FSAuthentication(User user) {
        this.user = user;
    }

    public User getUserInfo() {
        return user;
    }
}
