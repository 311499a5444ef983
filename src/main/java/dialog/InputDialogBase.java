/*
 * Confirm dialog on the input layout that back presses and outside touches cannot close; its
 * cancel button runs onLeave.
 */
package dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixsarix.R;

/**
 * A dialog asking for a code: confirm runs onConfirm, leave runs onLeave.
 */
public abstract class InputDialogBase extends ActionDialog {

	public InputDialogBase(Context context) {
		super(context);
	}

	@Override
	protected int getLayout() {
		return R.layout.dialog_input;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back presses and outside touches are ignored, so the user has to pick a button.
		setCancelable(false);
	}

	@Override
	public void onCancel() {
		onLeave();
	}

	public abstract void onLeave();
}
