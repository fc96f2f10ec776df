package defPackage;

import com.belsaren.quanodor.free.text.model.CustomTextInfo;

/**
 * The edit the cutout screen handed to another screen (the purchase page, request 1012, or the
 * text editor, request 1014) and waits on: the part of the editor that started it attaches as the
 * target and hears the result. With nothing attached the results are dropped.
 */
public final class CutoutEditController {
    public static final CutoutEditController instance = new CutoutEditController();

    /** The waiting edit. */
    public interface Target {
        void onConfirm();

        void onCancel();

        void onTextChanged(CustomTextInfo info);

        void onChanged();
    }

    private Object owner;
    private Target target;
    private CustomTextInfo textInfo;

    private CutoutEditController() {
    }

    public void attach(Object owner, Target target) {
        this.owner = owner;
        this.target = target;
    }

    /** Only the owner that attached can detach. */
    public void detach(Object owner) {
        if (this.owner == owner) {
            this.owner = null;
            target = null;
            textInfo = null;
        }
    }

    public void setTextInfo(CustomTextInfo info) {
        textInfo = info;
    }

    public void confirm() {
        if (target != null) {
            target.onConfirm();
        }
    }

    public void cancel() {
        if (target != null) {
            target.onCancel();
        }
    }

    public void refreshText() {
        if (target != null && textInfo != null) {
            target.onTextChanged(textInfo);
        }
    }

    public void notifyChanged() {
        if (target != null) {
            target.onChanged();
        }
    }
}
