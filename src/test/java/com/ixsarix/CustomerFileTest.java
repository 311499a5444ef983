/*
 * Tests the CustomerFile and CustomerFile2 upload screens for order 11. A picked file is uploaded
 * into Store under a path built from the order, the current page and a file name, then shown in
 * the WebView. open builds a screen for a given type, and pick taps a pick button and answers the
 * picker it started with a file URI. Other tests cover a path with no dot, a missing file, a
 * result sent directly with request 124, the MIME type each picker asks for, and the Login
 * redirect for guests.
 */
package com.ixsarix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.ixsarix.stub.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerFileTest extends CustomerTest {

	@Test
	public void uploadsAPdfForTheOrderAndShowsIt() throws Exception {
		logIn(1);
		Intent i = new Intent(context, CustomerFile2.class).putExtra("another", holder("customers", 11)).putExtra("type", 0);
		CustomerFile2 a = Robolectric.buildActivity(CustomerFile2.class, i).setup().get();
		// next moves to the following page; the segment after the order id in the upload path is 1
		// here, and 0 in the test below, which never taps next.
		click(a, R.id.next);
		assertEquals("第2頁", text(a, R.id.tv_page));
		click(a, R.id.take_photo);
		Intent chooser = nextStarted(a);
		File pdf = new File(context.getFilesDir(), "doc.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
		// The chooser intent the screen started is the one answered, so the screen handles it as
		// its own picker result.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		String path = "/file/customer2/11/1/0.pdf";
		waitFor(() -> !Store.where("customer_files", "path", path).isEmpty());
		// The stored bytes equal the file's bytes, so the file is uploaded unchanged.
		assertArrayEquals("%PDF-1.4".getBytes(), (byte[]) Store.where("customer_files", "path", path).get(0).get("bytes"));
		WebView web = a.findViewById(R.id.mywebview);
		// Once uploaded, the WebView loads a URL ending in the same path.
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("www.service.example/app" + path));
	}

	/** The screen for order 11, opened for the given file type. */
	<T extends Activity> T open(Class<T> screen, int type) {
		return Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("another", holder("customers", 11)).putExtra("type", type)).setup().get();
	}

	/** Picks the file in the screen's picker, started by its pick button. */
	static void pick(Activity a, int button, File file) {
		click(a, button);
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void uploadsAPickedFileWhosePathHasNoDot() throws Exception {
		logIn(1);
		// The file lies outside the files directory and has no extension, yet both screens store
		// it as 0.pdf, so the extension is not taken from the file name.
		File file = new File(context.getFilesDir().getParentFile().getParentFile(), "report");
		Files.write(file.toPath(), "%PDF-1.4".getBytes());
		pick(open(CustomerFile2.class, 0), R.id.take_photo, file);
		waitFor(() -> !Store.where("customer_files", "path", "/file/customer2/11/0/0.pdf").isEmpty());
		pick(open(CustomerFile.class, 0), R.id.uploadButton, file);
		waitFor(() -> !Store.where("customer_files", "path", "/file/customer/11/0/0.pdf").isEmpty());
	}

	@Test
	public void aFileThatCannotBeReadIsNotUploaded() throws Exception {
		logIn(1);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		pick(open(CustomerFile.class, 0), R.id.uploadButton, new File(context.getFilesDir(), "gone.pdf"));
		// Every thread started by the pick is joined for up to 10 s, so any upload attempt has
		// ended before Store is checked empty.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t)) t.join(10000);
		}
		assertTrue(Store.table("customer_files").isEmpty());
	}

	@Test
	public void aResultForRequest124IsUploaded() throws Exception {
		logIn(1);
		File pdf = new File(context.getFilesDir(), "doc.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
		// onActivityResult is called directly with 124, which shows that request code is handled
		// as a file pick too.
		open(CustomerFile.class, 0).onActivityResult(124, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		waitFor(() -> !Store.where("customer_files", "path", "/file/customer/11/0/0.pdf").isEmpty());
		assertArrayEquals("%PDF-1.4".getBytes(), (byte[]) Store.where("customer_files", "path", "/file/customer/11/0/0.pdf").get(0).get("bytes"));
	}

	/** The type the picker asks for, after a tap on the pick button. */
	String pickerType(Class<? extends Activity> screen, int type, int button) {
		Activity a = open(screen, type);
		click(a, button);
		// The picker is a chooser wrapping the real request in EXTRA_INTENT, and that inner
		// intent's type is returned.
		return ((Intent) nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT)).getType();
	}

	@Test
	public void pickersAskForTheDocumentsMimeTypes() {
		logIn(1);
		// CustomerFile2 asks for a spreadsheet at type 1 and a Word document at type 2, while
		// CustomerFile at type 2 asks for application/msword.
		assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", pickerType(CustomerFile2.class, 1, R.id.take_photo));
		assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", pickerType(CustomerFile2.class, 2, R.id.take_photo));
		assertEquals("application/msword", pickerType(CustomerFile.class, 2, R.id.uploadButton));
	}

	@Test
	public void notLoggedInOpensLogin() {
		// Type 3 with no logIn: setup alone starts Login.
		Intent i = new Intent(context, CustomerFile2.class).putExtra("another", holder("customers", 11)).putExtra("type", 3);
		CustomerFile2 a = Robolectric.buildActivity(CustomerFile2.class, i).setup().get();
		assertEquals(Login.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
