package defPackage;

/**
 * What an editor hands its filter controller as its view (BlurController keeps it): the cutout
 * editor's loading dialog is one.
 */
public interface EditorView {
}
