package kd.bos.form.control.events;

/** Stand-in of the host's upload listener. */
public interface UploadListener {

    default void afterUpload(UploadEvent evt) {
    }
}
