/*
 * Holds a description and a link target, both looked up through GameForumCanvas.lookupValue at
 * construction, and opens the link through the MIDlet's platformRequest.
 */
import javax.microedition.midlet.MIDlet;

public final class MoreGamesLink {
    private MIDlet midlet;
    public String description;
    private String url;

    public MoreGamesLink(MIDlet midlet) {
        this.midlet = midlet;
        this.description = null;
        this.url = null;
        this.description = GameForumCanvas.lookupValue("\u66f4\u591a\u6e38\u620f_\u63cf\u8ff0");
        this.url = GameForumCanvas.lookupValue("\u66f4\u591a\u6e38\u620f_\u94fe\u63a5\u5730\u5740");
    }

    /**
     * Reports available only when neither value equals the empty string; a null value is not
     * treated as empty here.
     */
    public final boolean isAvailable() {
        return "".equals(this.description) ? false : !"".equals(this.url);
    }

    public final void openLink() {
        try {
            // Any exception from the request is caught and dropped, so the caller gets no sign of
            // failure.
            this.midlet.platformRequest(this.url);
        } catch (Exception e) {
        }

    }
}
