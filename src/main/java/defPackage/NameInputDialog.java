/*
 * Dialog that asks for a name under a given heading. Confirm trims the input; an empty result
 * shows a toast and keeps the dialog open, otherwise the text goes to the listener and the dialog
 * closes. Cancel only closes it. The button labels come from LocalizedStrings, and the window is
 * widened to full width in onStart.
 */
package defPackage;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ellevan.edit.R;

import quanodor.LocalizedStrings;

public class NameInputDialog extends Dialog {

  private NameInputListener listener;
  private EditText inputView;
  private String heading;
  /**
   * Holds the trimmed text from the last confirm press, even when that text was empty.
   */
  public String text = "";

  public interface NameInputListener {

    void onNameEntered(String text);
  }

  public NameInputDialog(Context context, int theme, NameInputListener listner, String heading) {
    super(context);
    this.listener = listner;
    // The heading is stored here and applied only once onCreate has built the layout.
    this.heading = heading;

  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(com.ptu.photoeditor.R.layout.snippet_edit_dialog);

    TextView cancelView = (TextView) this.findViewById(R.id.cancel);
    cancelView.setText(LocalizedStrings.getString(R.string.camera_internal_cancel));
    cancelView.setOnClickListener(cancelListener);

    TextView enableView = (TextView) this.findViewById(R.id.enable);
    enableView.setText(LocalizedStrings.getString(com.camera.menu.R.string.confirm));
    enableView.setOnClickListener(confirmListener);

    TextView headingView = (TextView) this.findViewById(R.id.heading);
    headingView.setText(heading);

    // confirmListener reads this field, so the buttons work only after onCreate has set it.
    inputView = (EditText) this.findViewById(com.ptu.photoeditor.R.id.input);

    Window window = getWindow();
    // The window pans instead of resizing, so the input stays in view when the keyboard opens.
    window.setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    );

  }

  @Override
  public void onStart() {
    super.onStart();
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    // The height is the full display height from system metrics, as in the picture detail dialog.
    params.height = Resources.getSystem().getDisplayMetrics().heightPixels;

    getWindow().setAttributes(params);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.dismiss();
  }

  public View.OnClickListener cancelListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      dismiss();
    }
  };
  public View.OnClickListener confirmListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Example: "  Trip  " becomes "Trip"; input of only spaces becomes empty.
      text = inputView.getText().toString().trim();
      // Empty input keeps the dialog open and calls no listener.
      if (text.length() == 0) {
        Toast.makeText(getContext(), LocalizedStrings.getString(R.string.gallery_name_not_empty),
            Toast.LENGTH_LONG).show();
      } else {
        if (listener != null) {
          // The listener runs before dismiss, while the dialog is still showing.
          listener.onNameEntered(text);
        }
        dismiss();
      }
    }
  };
}
