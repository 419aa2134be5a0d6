package com.fr.base;

import java.io.File;

public class Env {

    private String path;

    public Env(String path) {
        this.path = new File(path).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public String getWebReportPath() {
        return new File(path).getParent();
    }
}
