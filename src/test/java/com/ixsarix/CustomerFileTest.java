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
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CustomerFileTest extends CustomerTest {

	@Test
	public void uploadsAPdfForTheOrderAndShowsIt() throws Exception {
		logIn(1);
		Intent i = new Intent(context, CustomerFile2.class).putExtra("another", holder("customers", 11)).putExtra("type", 0);
		CustomerFile2 a = Robolectric.buildActivity(CustomerFile2.class, i).setup().get();
		click(a, R.id.next);
		assertEquals("第2頁", text(a, R.id.tv_page));
		click(a, R.id.take_photo);
		Intent chooser = nextStarted(a);
		File pdf = new File(context.getFilesDir(), "doc.pdf");
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes());
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
		String path = "/file/customer2/11/1/0.pdf";
		waitFor(() -> !Store.where("customer_files", "path", path).isEmpty());
		assertArrayEquals("%PDF-1.4".getBytes(), (byte[]) Store.where("customer_files", "path", path).get(0).get("bytes"));
		WebView web = a.findViewById(R.id.mywebview);
		waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("www.service.example/app" + path));
	}

	@Test
	public void notLoggedInOpensLogin() {
		Intent i = new Intent(context, CustomerFile2.class).putExtra("another", holder("customers", 11)).putExtra("type", 3);
		CustomerFile2 a = Robolectric.buildActivity(CustomerFile2.class, i).setup().get();
		assertEquals(Login.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
