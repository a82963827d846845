package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import kd.bos.url.UrlService;

/** Stand-in of the host's temporary file cache: files in the attachment folder. */
public class TempFileCache {

    /**
     * Ignores timeout: the host's cache expires the file, but this stub keeps it.
     */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        String url = "tempfile/" + UUID.randomUUID() + "/" + name;
        File file = new File(UrlService.attachmentDir(), url);
        try {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return UrlService.getAttachmentFullUrl(url);
    }
}
