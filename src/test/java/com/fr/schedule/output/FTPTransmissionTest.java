/*
 * Starts an embedded Apache FtpServer on a free local port, with one user whose home is a
 * temporary folder and who may write. It then uploads a result file through an FTPTransmission
 * built from JSON and reads the file back from the server's disk.
 */
package com.fr.schedule.output;

import com.fr.fs.schedule.job.RunHelper;
import com.fr.json.JSONObject;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class FTPTransmissionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void filesAreUploadedIntoTheSavePath() throws Exception {
        RunHelper.env(tmp.newFolder("env"));
        File home = tmp.newFolder("ftp");
        int port = RunHelper.freePort();
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("localhost");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("report");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // Without WritePermission the user could only read, and the upload would be refused.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        factory.setUserManager(users);
        FtpServer server = factory.createServer();
        server.start();
        try {
            File csv = new File(tmp.getRoot(), "out/report.csv");
            RunHelper.write(csv, "East,12");
            // savePath is resolved inside the FTP user's home, so the file lands in home/daily.
            OutputFileAction ftp = new FTPTransmission().analyzeJSON(new JSONObject("{\"serverAddress\":\"localhost\",\"port\":" + port
                    + ",\"savePath\":\"/daily\",\"username\":\"report\",\"password\":\"secret\"}"));
            // getFilesToDealWith picks which of the given files to send, and doFileAction uploads
            // them.
            ftp.doFileAction(ftp.getFilesToDealWith(new File[]{csv}));
        } finally {
            // Stopping in finally releases the port even if the upload fails. The file is read
            // from disk afterwards, so it does not need the server.
            server.stop();
        }
        assertEquals("East,12", RunHelper.read(new File(home, "daily/report.csv")));
    }
}
