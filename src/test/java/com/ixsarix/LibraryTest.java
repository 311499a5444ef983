/*
 * Checks the library pieces in app/. A proxy sends a Parcel to a stub, which takes it only when
 * the proxy's descriptor matches its own. DrawableHolder returns a new copy on each get and
 * refuses null. EchoStub records every call it receives as code:text, so its list shows what
 * arrived and in which order.
 */
package com.ixsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import app.drawables.DrawableHolder;
import app.ipc.RemoteProxy;
import app.ipc.RemoteStub;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The public library parts under app/: a Binder call from proxy to stub, and the drawable holder. */
public class LibraryTest extends AppTest {

	static class EchoStub extends RemoteStub {
		final List<String> received = new ArrayList<String>();

		EchoStub() {
			super("app.Echo");
		}

		@Override
		protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
			received.add(code + ":" + data.readString());
			if (reply != null) {
				reply.writeNoException();
			}
			return true;
		}
	}

	static class EchoProxy extends RemoteProxy {
		EchoProxy(android.os.IBinder binder, String descriptor) {
			super(binder, descriptor);
		}

		/**
		 * Writes the text after whatever obtainRequestParcel put in the Parcel. oneWay sends with
		 * sendRequest; otherwise transactForResult is used.
		 */
		void call(int code, String text, boolean oneWay) throws Exception {
			Parcel data = obtainRequestParcel();
			data.writeString(text);
			if (oneWay) {
				sendRequest(code, data);
			} else {
				transactForResult(code, data);
			}
		}
	}

	@Test
	public void proxyCallsReachTheStubWithTheirInterfaceToken() throws Exception {
		EchoStub stub = new EchoStub();
		// The stub itself is passed as the IBinder, so the calls run in the same process.
		new EchoProxy(stub, "app.Echo").call(2, "hello", false);
		new EchoProxy(stub, "app.Echo").call(3, "later", true);
		assertEquals("[2:hello, 3:later]", stub.received.toString());
		try {
			// A proxy with descriptor "app.Other" gets a SecurityException, and nothing is
			// recorded, so the list stays at two.
			new EchoProxy(stub, "app.Other").call(2, "spoofed", false);
			fail();
		} catch (SecurityException expected) {
		}
		assertEquals(2, stub.received.size());
	}

	@Test
	public void holderHandsOutFreshCopiesAndRejectsNull() {
		// Built through an empty anonymous subclass.
		DrawableHolder holder = new DrawableHolder(new ColorDrawable(Color.RED)) {
		};
		Drawable first = holder.get();
		// Each get returns a different instance carrying the same colour.
		assertNotSame(first, holder.get());
		assertEquals(Color.RED, ((ColorDrawable) first).getColor());
		try {
			new DrawableHolder(null) {
			};
			fail();
		} catch (NullPointerException e) {
			// Passing null throws a NullPointerException whose message contains "must not be
			// null".
			assertTrue(e.getMessage().contains("must not be null"));
		}
	}
}
