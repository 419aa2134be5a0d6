package com.fr.schedule.output;

import com.fr.data.dao.DAOSession;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserCustomRole;
import com.fr.fs.schedule.job.RunHelper;
import com.fr.json.JSONObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class EmailNotificationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GreenMail greenMail;
    private File env;
    private User alice;

    @Before
    public void setUp() throws Exception {
        env = RunHelper.env(tmp.getRoot());
        alice = RunHelper.addUser("alice", "alice@localhost");
        RunHelper.addUser("bob", "bob@localhost");
        int port = RunHelper.freePort();
        greenMail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        RunHelper.write(new File(env, "resources/config.properties"), "mail.host=localhost\nmail.port=" + port + "\nmail.from=platform@localhost\n");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private EmailNotification email() throws Exception {
        EmailNotification email = (EmailNotification) new EmailNotification().analyzeJSON(new JSONObject(
                "{\"toAddress\":\"alice,bob\",\"ccAddress\":\"carol@localhost\",\"subject\":\"Sales ${region}\",\"bodyContent\":\"Figures\",\"useAttach\":true}"));
        email.setParameters(Collections.singletonMap("region", "East"));
        return email;
    }

    private File[] results() throws Exception {
        File pdf = new File(tmp.getRoot(), "out/1030/report.pdf");
        File csv = new File(pdf.getParentFile(), "report.csv");
        RunHelper.write(pdf, "%PDF-1.4");
        RunHelper.write(csv, "East,12");
        return new File[]{pdf, csv};
    }

    @Test
    public void mailWithRenamedAttachmentsGoesToTheUsersAddresses() throws Exception {
        email().doFileAction(results());

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(3, received.length);
        MimeMessage message = received[0];
        assertEquals("Sales East", message.getSubject());
        assertEquals(Arrays.asList("alice@localhost", "bob@localhost"), addresses(message.getRecipients(Message.RecipientType.TO)));
        assertEquals(Arrays.asList("carol@localhost"), addresses(message.getRecipients(Message.RecipientType.CC)));
        List<String> attached = new ArrayList<String>();
        Multipart parts = (Multipart) message.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            if (Part.ATTACHMENT.equals(parts.getBodyPart(i).getDisposition())) {
                attached.add(parts.getBodyPart(i).getFileName());
            }
        }
        assertEquals(Arrays.asList("report[1030].pdf", "report[1030].csv"), attached);
    }

    @Test
    public void roleTokensBecomeTheAddressesOfTheRolesUsers() throws Exception {
        UserCustomRole member = new UserCustomRole();
        RunHelper.set(member, "userid", alice.getId());
        RunHelper.set(member, "customroleid", 5L);
        new DAOSession(UserCustomRole.TABLE_MAPPER).save(member);
        EmailNotification email = email();
        email.setToAddress("2_5");
        email.setCcAddress("");
        email.setRole(true);
        email.doFileAction(results());

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals(Arrays.asList("alice@localhost"), addresses(received[0].getRecipients(Message.RecipientType.TO)));
    }

    @Test
    public void anUnsetMailHostIsAnEmailException() throws Exception {
        RunHelper.write(new File(env, "resources/config.properties"), "mail.host=\n");
        try {
            email().doFileAction(results());
            fail();
        } catch (EmailException e) {
            assertEquals(0, greenMail.getReceivedMessages().length);
        }
    }

    private static List<String> addresses(javax.mail.Address[] addresses) {
        List<String> list = new ArrayList<String>();
        for (javax.mail.Address a : addresses) {
            list.add(a.toString());
        }
        return list;
    }
}
