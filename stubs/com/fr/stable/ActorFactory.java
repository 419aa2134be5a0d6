// Stand-in for the outside report engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable;

/**
 * Stand-in for the report engine's actor registry.
 */
public class ActorFactory {
    public static Actor getActor(String type) {
        return new Actor(type);
    }
}
