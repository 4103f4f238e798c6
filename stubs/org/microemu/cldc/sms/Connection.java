// Stands in for the operator's SMS gateway behind the phone's "sms://" protocol, which no served
// package holds. MicroEmulator's ConnectorImpl opens "sms://..." by loading this class by name
// (org.microemu.cldc.<scheme>.Connection) from the emulator JVM's class path.
// It answers as a phone with no operator network: send() throws an IOException. Only a test's own
// call to setDelivering(true) makes it deliver; a delivered message is recorded in SENT.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
	/** Delivered messages, oldest first: each {address, text}. */
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());

	private static volatile boolean delivering;

	private String url;

	public static void setDelivering(boolean on) {
		delivering = on;
	}

	public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
		Connection connection = new Connection();
		connection.url = name;
		return connection;
	}

	public Message newMessage(String type) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException(type);
		}
		Text message = new Text();
		message.address = url;
		return message;
	}

	public void send(Message msg) throws IOException {
		if (!delivering) {
			throw new IOException("No operator network");
		}
		Text message = (Text) msg;
		SENT.add(new String[] { message.address, message.text });
	}

	public void close() {
	}

	private static final class Text implements TextMessage {
		private String address;
		private String text;

		public void setAddress(String address) {
			this.address = address;
		}

		public void setPayloadText(String data) {
			text = data;
		}
	}
}
