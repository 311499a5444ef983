/*
 * Adds a second button to the message dialog: the cancel view is made visible, and tapping it
 * calls onCancel and then dismisses.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixsarix.R;

/**
 * A confirm dialog: confirm runs onConfirm, cancel runs onCancel, and either closes it.
 */
public abstract class ActionDialog extends DialogBase {

	public ActionDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View cancel = findViewById(R.id.dialog_cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only this button calls onCancel; back presses and outside touches close the
				// dialog without it.
				onCancel();
				dismiss();
			}
		});
	}

	public abstract void onCancel();
}
