// Stands in for the phone's messaging API (JSR-120, Wireless Messaging API), which no served
// package holds. Only the members the game calls (SmsSender) are declared.
package javax.wireless.messaging;

public interface TextMessage extends Message {
	void setPayloadText(String data);
}
