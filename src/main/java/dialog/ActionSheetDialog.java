/*
 * Sheet with its own layout. Its camera and gallery views dismiss the dialog and then call
 * launchCamera or launchGallery. The inherited confirm button only closes it.
 */
package dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixsarix.R;

/**
 * A picture source sheet: take a photo with the camera or pick one from the gallery, or cancel.
 */
public abstract class ActionSheetDialog extends DialogBase {

	public ActionSheetDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected int getLayout() {
		// This layout must still contain dialog_title, dialog_message and dialog_confirm, which
		// DialogBase looks up.
		return R.layout.dialog_action_sheet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.dialog_camera).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses first, so the sheet is gone before the next screen starts.
				dismiss();
				launchCamera();
			}
		});
		findViewById(R.id.dialog_gallery).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				launchGallery();
			}
		});
	}

	@Override
	public void onConfirm() {
	}

	public abstract void launchCamera();

	public abstract void launchGallery();
}
