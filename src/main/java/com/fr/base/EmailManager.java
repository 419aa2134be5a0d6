/*
 * Builds and sends HTML mail. Each send reads the host, port, user and password settings afresh
 * and opens a javax.mail Session that authenticates only when a user is set. It then assembles a
 * mixed multipart with the HTML body first, inline preview images after it and file attachments
 * last. The short send is the full send with no copies, the default sender and no files.
 */
package com.fr.base;

import com.fr.base.attachtype.AttachFile;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.stable.StringUtils;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * Mail through javax.mail to the SMTP host of the mail settings.
 */
class EmailManager implements EmailManagerProvider {
    private ConfigManager config;

    EmailManager(ConfigManager config) {
        this.config = config;
    }

    /**
     * Looks the user up by name; String.valueOf turns a missing user or address into the text
     * "null" rather than a null reference.
     */
    public String getAddress(String userName) throws Exception {
        User user = UserControl.getInstance().getByUserName(userName);
        return String.valueOf(user == null ? null : user.getEmail());
    }

    public String getMailHost() {
        return config.getSetting("mail.host", StringUtils.EMPTY);
    }

    public void send(String to, String subject, String body) throws Exception {
        send(to, null, null, null, subject, body, new File[0], null);
    }

    public void send(String to, String cc, String bcc, String from, String subject, String htmlBody, File[] attachments, List<File> previewFiles) throws MessagingException {
        final String user = config.getSetting("mail.user", StringUtils.EMPTY);
        final String password = config.getSetting("mail.password", StringUtils.EMPTY);
        Properties props = new Properties();
        props.put("mail.smtp.host", getMailHost());
        props.put("mail.smtp.port", config.getSetting("mail.port", "25"));
        // SMTP authentication is switched on only when mail.user is non-empty, and the
        // Authenticator then supplies mail.user and mail.password.
        props.put("mail.smtp.auth", String.valueOf(StringUtils.isNotEmpty(user)));
        Session session = Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
        MimeMessage message = new MimeMessage(session);
        // A blank from falls back to the mail.from setting, and that falls back to mail.user when
        // unset; malformed text makes InternetAddress throw an AddressException, which is a
        // MessagingException.
        message.setFrom(new InternetAddress(StringUtils.isNotBlank(from) ? from : config.getSetting("mail.from", user)));
        // Blank lists are skipped, so a mail with only a bcc list gets no To header.
        setRecipients(message, Message.RecipientType.TO, to);
        setRecipients(message, Message.RecipientType.CC, cc);
        setRecipients(message, Message.RecipientType.BCC, bcc);
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        MimeMultipart multipart = new MimeMultipart("mixed");
        StringBuilder html = new StringBuilder(htmlBody == null ? StringUtils.EMPTY : htmlBody);
        try {
            // Each preview file i adds an img tag pointing at cid:preview<i> and an inline part
            // with Content-ID <preview<i>>; with two files the HTML ends in references to preview0
            // and preview1, and these match the two parts.
            if (previewFiles != null) {
                for (int i = 0; i < previewFiles.size(); i++) {
                    html.append("<br /><img src=\"cid:preview").append(i).append("\" />");
                    MimeBodyPart image = new MimeBodyPart();
                    image.attachFile(previewFiles.get(i));
                    image.setContentID("<preview" + i + ">");
                    image.setDisposition(MimeBodyPart.INLINE);
                    multipart.addBodyPart(image);
                }
            }
            MimeBodyPart body = new MimeBodyPart();
            body.setContent(html.toString(), "text/html; charset=UTF-8");
            // The body is built only after the loop, because the loop extends the HTML; inserting
            // it at index 0 puts it before the image parts already added.
            multipart.addBodyPart(body, 0);
            for (File file : attachments == null ? new File[0] : attachments) {
                MimeBodyPart part = new MimeBodyPart();
                part.attachFile(file);
                // An AttachFile is named in the mail by its local name, and any other file by its
                // own file name.
                part.setFileName(file instanceof AttachFile ? ((AttachFile) file).getLocalName() : file.getName());
                multipart.addBodyPart(part);
            }
        } catch (IOException e) {
            // An unreadable preview or attachment file becomes a MessagingException, which fits
            // the declared throws.
            throw new MessagingException(e.getMessage(), e);
        }
        message.setContent(multipart);
        Transport.send(message);
    }

    private static void setRecipients(MimeMessage message, Message.RecipientType type, String addresses) throws MessagingException {
        if (StringUtils.isNotBlank(addresses)) {
            message.setRecipients(type, InternetAddress.parse(addresses));
        }
    }
}
