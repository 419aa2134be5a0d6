/*
 * Sends scheduled-result mail through EmailNotification and checks what a local SMTP server
 * receives. setUp builds an environment with two users whose names resolve to addresses, starts
 * GreenMail on a free port, and writes mail settings that point at it. email() builds a
 * notification from JSON with user names as recipients and a ${region} placeholder filled from
 * parameters. results() writes two result files into a run folder. One test replaces GreenMail
 * with the hand-written smtpSession so that one recipient can be refused.
 */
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
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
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
        // env is the environment root. Tests that need other mail settings rewrite
        // config.properties under it.
        env = RunHelper.env(tmp.getRoot());
        alice = RunHelper.addUser("alice", "alice@localhost");
        RunHelper.addUser("bob", "bob@localhost");
        int port = RunHelper.freePort();
        greenMail = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // Pointing the host and port at the GreenMail instance keeps every mail local to the test.
        RunHelper.write(new File(env, "resources/config.properties"), "mail.host=localhost\nmail.port=" + port + "\nmail.from=platform@localhost\n");
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private EmailNotification email() throws Exception {
        // toAddress holds user names, not addresses, while ccAddress is a literal address.
        // useAttach asks for the result files to be attached.
        EmailNotification email = (EmailNotification) new EmailNotification().analyzeJSON(new JSONObject(
                "{\"toAddress\":\"alice,bob\",\"ccAddress\":\"carol@localhost\",\"subject\":\"Sales ${region}\",\"bodyContent\":\"Figures\",\"useAttach\":true}"));
        // The parameter fills ${region}, so the subject becomes "Sales East".
        email.setParameters(Collections.singletonMap("region", "East"));
        return email;
    }

    private File[] results() throws Exception {
        // The run folder is named 1030, and that name shows up in the attachment names.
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
        // GreenMail stores one copy per recipient, so two TO recipients and one CC give three
        // copies of the same mail.
        assertEquals(3, received.length);
        MimeMessage message = received[0];
        assertEquals("Sales East", message.getSubject());
        assertEquals(Arrays.asList("alice@localhost", "bob@localhost"), addresses(message.getRecipients(Message.RecipientType.TO)));
        assertEquals(Arrays.asList("carol@localhost"), addresses(message.getRecipients(Message.RecipientType.CC)));
        List<String> attached = new ArrayList<String>();
        Multipart parts = (Multipart) message.getContent();
        for (int i = 0; i < parts.getCount(); i++) {
            // Only parts with an attachment disposition are collected, which skips the body text
            // part.
            if (Part.ATTACHMENT.equals(parts.getBodyPart(i).getDisposition())) {
                attached.add(parts.getBodyPart(i).getFileName());
            }
        }
        // Each file keeps the order it was passed in. The run folder name is inserted in brackets
        // before the extension.
        assertEquals(Arrays.asList("report[1030].pdf", "report[1030].csv"), attached);
    }

    @Test
    public void roleTokensBecomeTheAddressesOfTheRolesUsers() throws Exception {
        UserCustomRole member = new UserCustomRole();
        // This membership row places alice in custom role 5.
        RunHelper.set(member, "userid", alice.getId());
        RunHelper.set(member, "customroleid", 5L);
        new DAOSession(UserCustomRole.TABLE_MAPPER).save(member);
        EmailNotification email = email();
        // With role set, the token "2_5" names custom role 5. Its only member is alice, so bob,
        // who was a recipient in email(), gets nothing.
        email.setToAddress("2_5");
        // With cc cleared, exactly one copy is expected.
        email.setCcAddress("");
        email.setRole(true);
        email.doFileAction(results());

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals(Arrays.asList("alice@localhost"), addresses(received[0].getRecipients(Message.RecipientType.TO)));
    }

    @Test
    public void anUnsetMailHostIsAnEmailException() throws Exception {
        // An empty host makes doFileAction throw EmailException, and nothing reaches the server.
        RunHelper.write(new File(env, "resources/config.properties"), "mail.host=\n");
        try {
            email().doFileAction(results());
            fail();
        } catch (EmailException e) {
            assertEquals(0, greenMail.getReceivedMessages().length);
        }
    }

    @Test
    public void aRejectedAddressIsDroppedAndTheMailSentAgainToTheOthers() throws Exception {
        // This user's address starts with "bad", which smtpSession refuses.
        RunHelper.addUser("mallory", "bad@localhost");
        // Port 0 picks a free port. The accept loop runs until the server socket is closed in
        // finally; accept then throws, which ends the thread.
        final ServerSocket server = new ServerSocket(0);
        final List<String> delivered = Collections.synchronizedList(new ArrayList<String>());
        Thread smtp = new Thread() {
            public void run() {
                try {
                    while (true) {
                        smtpSession(server.accept(), delivered);
                    }
                } catch (Exception e) {
                    // closed
                }
            }
        };
        smtp.start();
        RunHelper.write(new File(env, "resources/config.properties"), "mail.host=localhost\nmail.port=" + server.getLocalPort() + "\nmail.from=platform@localhost\n");
        EmailNotification email = email();
        email.setToAddress("alice,mallory");
        try {
            email.doFileAction(results());
            fail();
        } catch (EmailException e) {
            // Only the retry's recipients appear. The refused address is dropped and the cc still
            // goes out. None of the first attempt's recipients reach DATA, or they would show up
            // twice. doFileAction still ends in EmailException.
            assertEquals(Arrays.asList("alice@localhost", "carol@localhost"), delivered);
        } finally {
            server.close();
        }
    }

    /**
     * One SMTP session that refuses the recipients named "bad" and records where each mail went.
     */
    private static void smtpSession(Socket socket, List<String> delivered) throws Exception {
        // SMTP commands and replies are plain ASCII, so both streams use that charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), "US-ASCII");
        List<String> recipients = new ArrayList<String>();
        out.write("220 localhost\r\n");
        out.flush();
        String reply = "";
        // reply starts as non-null so that the first command is read. The loop ends at end of
        // stream or after QUIT has been answered.
        for (String line = in.readLine(); line != null && reply != null; line = in.readLine()) {
            String command = line.toUpperCase();
            // Every command gets 250 unless a branch below overrides it. QUIT sets null, which
            // sends 221 and stops the loop.
            reply = command.startsWith("QUIT") ? null : "250 ok";
            // The command is upper-cased, so any case of "bad@" in the address is refused.
            if (command.startsWith("RCPT") && command.contains("<BAD@")) {
                reply = "550 no such user";
            } else if (command.startsWith("RCPT")) {
                // The recipient is cut from the original line between the angle brackets, so its
                // case is kept.
                recipients.add(line.substring(line.indexOf('<') + 1, line.indexOf('>')));
            } else if (command.startsWith("RSET")) {
                // RSET drops the recipients of an abandoned mail so they are not counted for the
                // next one.
                recipients.clear();
            } else if (command.startsWith("DATA")) {
                out.write("354 go\r\n");
                out.flush();
                // The mail text is read and thrown away up to the line holding a single dot.
                while (!".".equals(in.readLine())) {
                    // the mail text
                }
                // The recipients count as delivered at DATA, before the closing reply is sent.
                delivered.addAll(recipients);
            }
            out.write((reply == null ? "221 bye" : reply) + "\r\n");
            out.flush();
        }
        socket.close();
    }

    /**
     * Converts the addresses to strings so they can be compared as a list in order.
     */
    private static List<String> addresses(javax.mail.Address[] addresses) {
        List<String> list = new ArrayList<String>();
        for (javax.mail.Address a : addresses) {
            list.add(a.toString());
        }
        return list;
    }
}
