/*
 * One upload method taking the local files, server address, credentials and target folder, and
 * reporting any failure by throwing.
 */
package com.fr.schedule.plugin;

import java.io.File;

/**
 * Plugin point: uploads the files of an FTP output.
 */
public interface FTPTransmitProcessor {
    void transmit(File[] files, String host, int port, String user, String password, String remoteDir) throws Exception;
}
