/*
 * Mail is reached through this contract, and ConfigManager.getEmailManager returns its
 * implementation. The three-argument send behaves like the full send given only a recipient,
 * subject and body.
 */
package com.fr.base;

import javax.mail.MessagingException;
import java.io.File;
import java.util.List;

/**
 * Sends mail through the SMTP server of the mail settings.
 */
public interface EmailManagerProvider {
    /**
     * The mail address of the user, or the text "null" when the user has none.
     */
    String getAddress(String userName) throws Exception;

    /**
     * The SMTP host from the mail settings, or empty text when none is set.
     */
    String getMailHost();

    /**
     * Sends one HTML mail. Address lists are comma separated; from is the sender (null: the one in
     * the settings); preview images are shown in the body.
     */
    void send(String to, String cc, String bcc, String from, String subject, String htmlBody, File[] attachments, List<File> previewFiles) throws MessagingException;

    void send(String to, String subject, String body) throws Exception;
}
