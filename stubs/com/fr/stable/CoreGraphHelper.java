// Stand-in for the outside form and chart engine (README.md lists the stand-ins); the class comment below says what it does.
package com.fr.stable;

import java.awt.image.BufferedImage;

/**
 * Stand-in for the report engine's image helper.
 */
public class CoreGraphHelper {
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        return new BufferedImage(width, height, imageType);
    }
}
