package defPackage;

import android.content.Context;

/** The loading dialog with a progress percentage, under the name some callers import. */
public class LoadingDialog extends quanodor.LoadingDialog implements EditorView {

    private CharSequence text = "";

    public LoadingDialog(Context context) {
        super(context);
    }

    public void setLoadingText(CharSequence text) {
        this.text = text == null ? "" : text;
        setMessage(this.text);
    }

    /** Shows the text followed by the percentage. */
    public void setProgress(int percent) {
        setMessage(text + " " + percent + "%");
    }

    /** The work is done: the spinner goes and the result message stays. */
    public void showMessage(CharSequence message) {
        ((android.view.ViewGroup) messageView.getParent()).getChildAt(0).setVisibility(android.view.View.GONE);
        setMessage(message);
    }

    /** The result message with an ad under it: the ad stand-in has no view, so the message alone shows. */
    public void showMessage(quanodor.NativeAdData ad, CharSequence message) {
        showMessage(message);
    }

    public boolean isVisible() {
        return isShowing();
    }

    public void dismissLoading() {
        quanodor.DialogUtils.dismiss(this);
    }
}
