package kd.bos.form.control;

import kd.bos.form.IFormView;

/** Stand-in of the host's HTML control. */
public class Html extends Control {
    private String content;

    public Html(String key, IFormView view) {
        super(key, view);
    }

    /**
     * Only stores the text for state(); the host's control also sends it to the page.
     */
    public void setConent(String content) {
        this.content = content;
    }

    @Override
    public Object state() {
        return content;
    }
}
