package defPackage;

import android.content.Context;

/** The loading dialog with a progress percentage, under the name some callers import. */
public class LoadingDialog extends quanodor.LoadingDialog {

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

    public boolean isVisible() {
        return isShowing();
    }

    public void dismissLoading() {
        quanodor.DialogUtils.dismiss(this);
    }
}
