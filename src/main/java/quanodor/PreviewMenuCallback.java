package quanodor;

/** The photo editor's preview menu (id 10016): only its save and close. */
public interface PreviewMenuCallback extends BaseCallback {
}
