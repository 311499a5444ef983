/*
 * Base for the app's dialogs. onCreate removes the title bar, inflates getLayout, fills the title
 * and message from the abstract getters, and wires the confirm view.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixsarix.R;

/**
 * A message dialog: a title and a message (an empty one is hidden) and one confirm button,
 * which runs onConfirm and closes the dialog.
 */
public abstract class DialogBase extends Dialog {

	public DialogBase(Context context) {
		super(context);
	}

	/**
	 * A subclass layout must include dialog_title, dialog_message and dialog_confirm, because
	 * onCreate looks up each one by id.
	 */
	protected int getLayout() {
		return R.layout.dialog_message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayout());
		setText(R.id.dialog_title, getTitle());
		setText(R.id.dialog_message, getMessage());
		findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onConfirm();
				dismiss();
			}
		});
	}

	private void setText(int id, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		// Null or empty text hides the view with GONE, so it takes no space.
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	public abstract String getTitle();

	public abstract String getMessage();

	public abstract void onConfirm();
}
