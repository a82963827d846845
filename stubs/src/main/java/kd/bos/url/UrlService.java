package kd.bos.url;

import java.io.File;

/** Stand-in of the host's URL service: attachments live in a local folder (system property attachment.dir). */
public class UrlService {

    public static File attachmentDir() {
        return new File(System.getProperty("attachment.dir", "target/attachments")).getAbsoluteFile();
    }

    public static String getAttachmentFullUrl(String url) {
        return url.startsWith("http") || url.startsWith("file:") ? url : new File(attachmentDir(), url).toURI().toString();
    }
}
