package br.com.ixnorio.primelanlib.Utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one HTML e-mail over SMTP, with an optional image attached.
 *
 * The SMTP server is a setting: the Java system properties "mail.smtp.host" (default
 * "localhost") and "mail.smtp.port" (default "3025"). Any other "mail.*" system property (for
 * example mail.smtp.starttls.enable) is passed on to JavaMail. The server is asked for
 * authentication only when a password is set.
 */
public class Mail {

    private final String user;
    private final String pass;

    private String from;
    private String[] to;
    private String subject;
    private String body;
    private String imagePath;

    public Mail(String user, String pass) {
        this.user = user;
        this.pass = pass;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String... to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /** The body is sent as HTML. */
    public void setBody(String body) {
        this.body = body;
    }

    /** Path of an image file to attach, or null for none. */
    public void setImage(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns false when there is nothing to send (no sender or no recipient); a failure while
     * talking to the server is thrown.
     */
    public boolean send() throws Exception {
        if (from == null || from.isEmpty() || to == null || to.length == 0) {
            return false;
        }

        final boolean auth = pass != null && !pass.isEmpty();

        Properties props = new Properties(System.getProperties());
        props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
        props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "3025"));
        props.put("mail.smtp.auth", String.valueOf(auth));

        Session session = Session.getInstance(props, auth ? new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, pass);
            }
        } : null);

        MimeMessage msg = new MimeMessage(session);
        msg.setFrom(new InternetAddress(from));
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            addresses[i] = new InternetAddress(to[i]);
        }
        msg.setRecipients(Message.RecipientType.TO, addresses);
        msg.setSubject(subject, "UTF-8");
        msg.setSentDate(new Date());

        Multipart multipart = new MimeMultipart();

        MimeBodyPart text = new MimeBodyPart();
        text.setContent(body == null ? "" : body, "text/html; charset=UTF-8");
        multipart.addBodyPart(text);

        if (imagePath != null && !imagePath.isEmpty()) {
            MimeBodyPart image = new MimeBodyPart();
            image.attachFile(imagePath);
            multipart.addBodyPart(image);
        }

        msg.setContent(multipart);
        Transport.send(msg);
        return true;
    }
}
