package defPackage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ptu.photoeditor.R;

/**
 * How the smart crop works: the sample picture with its mask, and a button to start. source
 * says what opened it (the help button, or nothing on first use).
 */
public class CutGuideDialog extends Dialog {
    private String source;

    public CutGuideDialog(Context context) {
        super(context);
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cut_guide);
        findViewById(R.id.tv_cut_guide_ok).setOnClickListener(v -> dismiss());
    }
}
