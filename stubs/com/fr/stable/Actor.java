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
