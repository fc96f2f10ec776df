/*
 * Dialog that shows a picture's title, date, resolution, size and path in a full-width window with
 * a transparent background. The OK button dismisses it, then forwards the click to the listener
 * set through setConfirmListener.
 */
package defPackage;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ptu.photoeditor.R;

import java.util.ArrayList;

public class ImageDetailDialog extends Dialog {

  private View.OnClickListener confirmListener;
  private ArrayList<String> details = null;

  public ImageDetailDialog(Context context, ArrayList<String> details, int color) {
    super(context);
    // The list is read only in onCreate, so it must not be null by then.
    this.details = details;
  }

  public void setConfirmListener(View.OnClickListener listener) {
    confirmListener = listener;
  }

  private void setDetailText(int id, String text) {
    final TextView detailText = (TextView) findViewById(id);
    if (detailText != null) {
      detailText.setText(text);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.image_detail_dialog);

    // Text is filled only when there are exactly five entries, in the order title, date,
    // resolution, size, path; any other count leaves the layout's text.
    if (details.size() == 5) {
      setDetailText(R.id.image_title, details.get(0));
      setDetailText(R.id.image_date, details.get(1));
      setDetailText(R.id.image_resolution, details.get(2));
      setDetailText(R.id.image_size, details.get(3));
      setDetailText(R.id.image_path, details.get(4));
    }

    View mImageOk = (View) findViewById(R.id.image_ok);
    // okListener is assigned when the object is built, so it is already set when onCreate runs.
    mImageOk.setOnClickListener(this.okListener);

    // Set the ok button position.
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mImageOk.getLayoutParams();
    Drawable closeButton =
        getContext().getResources().getDrawable(R.drawable.gallery_popup_close);
    // Negative margins move the button up and right by half its drawable's size, so it sits over
    // the corner; a 48×48 drawable gives top and right margins of -24.
    layoutParams.setMargins(0, -closeButton.getIntrinsicHeight() / 2,
        -closeButton.getIntrinsicWidth() / 2, 0);
    mImageOk.setLayoutParams(layoutParams);
  }

  @Override
  public void onStart() {
    super.onStart();
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    WindowManager.LayoutParams params = getWindow().getAttributes();
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    // The height is the full display height from system metrics, not the size of the dialog's
    // content.
    params.height = Resources.getSystem().getDisplayMetrics().heightPixels;

    getWindow().setAttributes(params);
  }

  public View.OnClickListener okListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The dialog is dismissed before the confirm listener runs.
      dismiss();
      if (confirmListener != null) {
        confirmListener.onClick(v);
      }
    }
  };

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.dismiss();
  }

}
