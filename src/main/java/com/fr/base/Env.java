package com.fr.base;

import java.io.File;

/**
 * The environment: one folder (like a web app's WEB-INF) that holds the platform's files.
 */
public class Env {
    private String path;

    public Env(String path) {
        this.path = new File(path).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }
}
