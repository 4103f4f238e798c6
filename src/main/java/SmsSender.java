import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread {
    private SmsBilling owner;

    private SmsSender(SmsBilling owner) {
        this.owner = owner;
    }

    public final void run() {
        MessageConnection connection = null;
        TextMessage message;

        try {
            String address;
            message = (TextMessage)(connection = (MessageConnection)Connector.open(address = new StringBuffer("sms://").append(SmsBilling.getCode(this.owner)).toString())).newMessage("text");
            message.setAddress(address);
            message.setPayloadText(SmsBilling.getPayload(this.owner));
            connection.send(message);

            // The count is lowered in memory before the store is written, so a failure while
            // saving leaves the count lowered but sendSucceeded unset.
            SmsBilling.getUsageCounts(this.owner)[SmsBilling.getIndex(this.owner)]--;
            SmsBilling.setRecordStore(this.owner, (RecordStore)null);
            SmsBilling.setRecordStore(this.owner, RecordStore.openRecordStore(SmsBilling.getStoreName(this.owner), false));
            if(SmsBilling.getRecordStore(this.owner) != null) {
                SmsBilling.getRecordStore(this.owner).setRecord(1, SmsBilling.getUsageCounts(this.owner), 0, SmsBilling.getUsageCounts(this.owner).length);
                SmsBilling.getRecordStore(this.owner).closeRecordStore();
            }

            SmsBilling.sendSucceeded = true;
        } catch (Exception e) {
        }


        try {
            if(connection == null) {
                return;
            } else {
                connection.close();
            }
        } catch (Exception e) {
        }

    }

    public SmsSender(SmsBilling owner, SmsSender ignored) {
        this(owner);
    }
}
