package quanodor;

/**
 * Edit panel type with configurable title
 */
public abstract class TitledEditPage<T> extends BasePanel<T> {
    /**
     * Null until setTitle is called.
     */
    protected String title;

    public void setTitle(String title) {
        this.title = title;
    }
}
