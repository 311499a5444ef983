/*
 * Runs under native graphics at xxhdpi so that drawn bitmaps hold real pixels, which lets the
 * referral QR code be decoded with ZXing. The QRCode screen is reached the way a user reaches it,
 * by tapping the button on OrderList; the same tap leads to Login when no member is logged in. The
 * referral test then checks saving and sharing. The ChinaPayment tests check that saving the code
 * offers to open the matching payment app, and that confirming starts it.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import app.res.DrawableResourceIds;
import app.res.RequestSigner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class QRCodeTest extends OrderTestBase {

	/** These screens call no server; native graphics runs in its own sandbox, where the stand-in's port is taken. */
	@Override
	public void startBackend() {
		// Still sets context, which the tests here use to build intents and to reach the package
		// manager.
		context = RuntimeEnvironment.getApplication();
	}

	Intent touchQrButton() {
		// Returns whatever OrderList started on the tap: QRCode when a member is logged in, Login
		// otherwise.
		OrderList list = Robolectric.buildActivity(OrderList.class).setup().get();
		touch(list, DrawableResourceIds.qr_code_button);
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void showsTheReferralLinkAsAQrCodeAndSharesIt() throws Exception {
		logIn(1);
		QRCode a = Robolectric.buildActivity(QRCode.class, touchQrButton()).setup().get();
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(DrawableResourceIds.c4)).getDrawable()).getBitmap();
		// Shrinks by the xxhdpi factor of 3 with filtering off, so module edges stay sharp for the
		// reader.
		b = Bitmap.createScaledBitmap(b, b.getWidth() / 3, b.getHeight() / 3, false);
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// RGBLuminanceSource takes packed ARGB ints; decode throws when no code is found, and that
		// fails the test.
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// The expected text is the login address with RequestSigner.sign of the member's phone
		// value as parent.
		assertEquals("https://www.racing-stats.example/login.jsp?parent=" + RequestSigner.sign("85291234567"), link);
		click(a, DrawableResourceIds.z1);
		assertTrue(dialogText().contains("Image saved"));
		click(a, DrawableResourceIds.e5);
		// The started intent is a chooser wrapping the share intent in EXTRA_INTENT; unwrapping it
		// gives the ACTION_SEND.
		Intent share = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// Joining action, scheme and authority into one string lets a single assertion report all
		// three.
		assertEquals(Intent.ACTION_SEND + " content://com.ixsarix", share.getAction() + " " + image.getScheme() + "://" + image.getAuthority());
	}

	@Test
	public void theQrButtonNeedsALoggedInMember() {
		assertEquals(Login.class.getName(), touchQrButton().getComponent().getClassName());
	}

	@Test
	public void alipaysQrCodeIsSavedAndAlipaysScannerOpens() {
		logIn(1);
		// "pay" 0 selects the first payment option, and the label checked next confirms which one
		// it is.
		ChinaPayment a = Robolectric.buildActivity(ChinaPayment.class, new Intent(context, ChinaPayment.class).putExtra("pay", 0)).setup().get();
		assertEquals("Alipay", text(a, DrawableResourceIds.payment_label));
		click(a, DrawableResourceIds.save_button);
		assertTrue(dialogText().contains("Open Alipay"));
		clickDialog(R.id.dialog_confirm);
		// Confirming the dialog starts a deep-link URI rather than a component.
		assertEquals("alipayqr://platformapi/startapp?saId=10000007", nextStarted(a).getDataString());
	}

	@Test
	public void paymesQrCodeIsSavedAndPaymeOpens() {
		logIn(1);
		// Registers the payment app's main activity with a launcher filter in the shadow package
		// manager, so that a lookup of the package's launch activity can resolve.
		ComponentName payme = new ComponentName("com.hsbc.paymefromhsbc", "com.hsbc.paymefromhsbc.Main");
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.addActivityIfNotPresent(payme);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(payme, launcher);
		// "pay" 2 selects the option whose app was registered above.
		ChinaPayment a = Robolectric.buildActivity(ChinaPayment.class, new Intent(context, ChinaPayment.class).putExtra("pay", 2)).setup().get();
		click(a, DrawableResourceIds.save_button);
		assertTrue(dialogText().contains("Open PayMe"));
		clickDialog(R.id.dialog_confirm);
		assertEquals(payme, nextStarted(a).getComponent());
	}
}
