package quanodor;

/** Whether a feature page (the grow-old preview) is the one in front. */
public class PageStateManager {
    private static final PageStateManager INSTANCE = new PageStateManager();
    private volatile boolean active;

    public static PageStateManager getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
