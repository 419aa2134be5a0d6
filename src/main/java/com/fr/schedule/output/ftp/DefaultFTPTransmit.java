/*
 * Uploads local files to one FTP server folder in a single session. It connects, checks the
 * greeting, logs in, switches to passive binary transfer, makes sure the target folder exists,
 * stores each file under its own name and logs out. Every failure is raised as an exception, and
 * once connect has returned the finally block always disconnects.
 */
package com.fr.schedule.output.ftp;

import com.fr.schedule.plugin.FTPTransmitProcessor;
import com.fr.stable.StringUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads the files into the remote folder of an FTP server (commons-net, passive mode, binary).
 */
public class DefaultFTPTransmit implements FTPTransmitProcessor {
    public void transmit(File[] files, String host, int port, String user, String password, String remoteDir) throws Exception {
        FTPClient client = new FTPClient();
        // Set before connect so that commands carrying folder and file names use UTF-8 from the
        // first command on.
        client.setControlEncoding("UTF-8");
        client.connect(host, port);
        try {
            // A null password is sent as empty text.
            if (!FTPReply.isPositiveCompletion(client.getReplyCode()) || !client.login(user, password == null ? "" : password)) {
                throw new IOException("FTP " + host + ":" + port + " refused: " + client.getReplyString());
            }
            client.enterLocalPassiveMode();
            client.setFileType(FTP.BINARY_FILE_TYPE);
            // With a blank remoteDir the files go to the login directory. Otherwise the second
            // changeWorkingDirectory alone decides success, because the result of makeDirectory is
            // ignored.
            if (StringUtils.isNotBlank(remoteDir) && !client.changeWorkingDirectory(remoteDir)) {
                client.makeDirectory(remoteDir);
                if (!client.changeWorkingDirectory(remoteDir)) {
                    throw new IOException("FTP folder " + remoteDir + " unavailable: " + client.getReplyString());
                }
            }
            // Files go up in array order, and the first failure stops the loop, so earlier uploads
            // stay on the server.
            for (File file : files) {
                InputStream in = new FileInputStream(file);
                try {
                    if (!client.storeFile(file.getName(), in)) {
                        throw new IOException("FTP upload of " + file.getName() + " failed: " + client.getReplyString());
                    }
                } finally {
                    in.close();
                }
            }
            client.logout();
        } finally {
            client.disconnect();
        }
    }
}
