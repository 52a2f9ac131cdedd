/*
 * Sends a fixed feedback mail reporting that a lossless link could not be obtained. sendFeedback
 * runs sendEmail as the work of an AbstractAsyncTask and shows a long toast in succeed, once that
 * work has returned.
 */
package com.cyravan.csn.utils;

import android.content.Context;
import android.widget.Toast;

import com.cyravan.csn.R;
import com.cyravan.csn.async.AbstractAsyncTask;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SendEmailUtils {
    public static void sendFeedback(final Context context) {
        // No failed override is given, so a send error is left to AbstractAsyncTask's own
        // handling.
        new AbstractAsyncTask<Context, Void, Void>(context, false) {
            @Override
            protected Void run(Void params) throws Exception {
                sendEmail();
                return null;
            }

            @Override
            protected void succeed(Void result) {
                Toast.makeText(context, context.getString(R.string.feedback_success), Toast.LENGTH_LONG).show();
            }
        }.execute();
    }

    private static void sendEmail() {
        final String username = "feedback.sender@mail.example";
        final String password = "<SMTP_PASSWORD>";

        Properties props = new Properties();
        // The session authenticates over SMTP with STARTTLS on port 587, and it takes its
        // credentials from the Authenticator below when the transport asks for them.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.host", "smtp.gmail.com");
        props.put("mail.smtp.port", "587");

        Session session = Session.getInstance(props, new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(username, password);
            }
        });

        try {

            Message message = new MimeMessage(session);
            message.setFrom(new InternetAddress(username));
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse("feedback.receiver@mail.example"));
            message.setSubject("ChiaSeNhac - Can't get lossless link");
            message
                    .setText("Request time: " + new Date(System.currentTimeMillis()));
            Transport.send(message);

        } catch (MessagingException e) {
            // Wrapping the MessagingException in an unchecked exception lets it leave sendEmail
            // and run, instead of being lost inside this method.
            throw new RuntimeException(e);
        }
    }
}
