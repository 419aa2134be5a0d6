// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable;

/**
 * Stand-in for the report engine's execution actor ("page", "write", ...): how a template runs.
 */
public class Actor {
    private String type;

    Actor(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
