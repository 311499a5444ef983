/*
 * Screen for one shared customer. It sets its layout and title and calls the base class's
 * setupClickListeners. It then fetches the customer by id and writes name and merchant_name into
 * two text views once the reply is parsed.
 */
package app.res;

import android.os.Bundle;
import android.widget.TextView;

import app.media.JsonResponseHandler;
import app.media.MediaHelper;

import com.ixsarix.CoinBaseActivity;
import com.ixsarix.R;

import java.util.HashMap;

/** The shared customer an order points at ("share_id"): its name and merchant. */
public class ShareDetailActivity extends CoinBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_detail);
		((TextView) findViewById(R.id.title_text)).setText(R.string.share_detail_title);
		setupClickListeners();
		// A missing share_id extra sends id=-1, and the views are looked up only when the callback
		// runs, after setContentView.
		MediaHelper.sendRequest("https://www.listing-portal.example/portal/SelectCustomerListServlet?device_type=0&id=" + getIntent().getIntExtra("share_id", -1), new JsonResponseHandler("data") {
			@Override
			public void onItemParsed(HashMap share) {
				((TextView) findViewById(R.id.share_name)).setText((String) share.get("name"));
				((TextView) findViewById(R.id.share_merchant_name)).setText((String) share.get("merchant_name"));
			}
		});
	}
}
