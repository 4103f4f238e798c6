// Stands in for the phone's messaging API (JSR-120, Wireless Messaging API), which no served
// package holds. Only the members the game calls (SmsSender) are declared.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
