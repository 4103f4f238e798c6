/*
 * Prices and starts SMS billing for numbered billing points, each configured as a comma-separated
 * entry fetched from GameForumCanvas.lookupValue. Construction opens a record store named after
 * the MIDlet and loads or resets a per-point byte array of usage counts. A caller first calls
 * buildPrompt, which checks the entry and sets the static errorMessage on failure, then
 * startWorker, which returns at once while errorMessage is set and otherwise launches an SmsSender
 * thread that isRunning polls. Static getters let other classes read the private fields of an
 * instance.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SmsBilling
{
  private MIDlet midlet;
  /**
   * Static result flag; startWorker clears it before each send.
   */
  public static boolean sendSucceeded;
  /**
   * Static across all instances; once set, startWorker returns early until it is cleared
   * elsewhere.
   */
  public static String errorMessage = null;
  /**
   * Prompt fragments; buildPrompt puts the price between the two entries.
   */
  private static String[] messages = { "H\u1ec7 th\u1ed1ng s\u1ebd t\u1ef1 \u0111\u1ed9ng g\u1eedi tin nh\u1eafn, gi\u00e1", "\u0110" };
  private String code;
  private String payload;
  private SmsSender worker;
  private int index;
  private RecordStore recordStore;
  private String storeName;
  /**
   * One byte per billing point plus a spare slot, persisted as record 1; see initialize for the
   * length.
   */
  private byte[] usageCounts;
  
  public SmsBilling(MIDlet midlet)
  {
    this.midlet = midlet;
    initialize();
  }
  
  public final String buildPrompt(int point)
  {
    String info;
    // Entries have the form code,price,payload; a result that is the very object of the empty
    // literal is treated as missing and gives Error 405.
    if ((info = GameForumCanvas.lookupValue("计费点_信息_" + point)) == "")
    {
      errorMessage = null;
      errorMessage = "Error 405";
      return "Error 405";
    }
    int i;
    int j;
    // Error 406 when there is no comma or nothing follows it.
    if (((i = info.indexOf(",")) == -1) || (i == info.length() - 1))
    {
      errorMessage = null;
      errorMessage = "Error 406";
      return "Error 406";
    }
    // i now points just past the first comma; the second comma must come later, with at least one
    // character between.
    i++;
    if (((j = info.indexOf(",", i)) == -1) || (i == j))
    {
      errorMessage = null;
      errorMessage = "Error 406";
      return "Error 406";
    }
    // Example: for info "A, 5 ,B" the first comma is at 1, so i becomes 2, j is 4 and priceText is
    // "5".
    String priceText = info.substring(i, j).trim();
    int price;
    try
    {
      // Prices below 1, such as 0 or -3, are raised to 1.
      price = Math.max(1, Integer.parseInt(priceText));
    }
    catch (NumberFormatException e)
    {
      errorMessage = null;
      errorMessage = "Error 406";
      return "Error 406";
    }
	// A zero or negative count for this point becomes 1 in memory only; nothing is written to the
	// store here.
	if (usageCounts[point] <= 0) usageCounts[point] = 1;
    return messages[0] + price + messages[1];
  }
  
  public final void startWorker(int point)
  {
    int i = -1;
    // Depends on buildPrompt having run for the same point, since an error recorded there blocks
    // the send.
    if (errorMessage != null) {
		return;
	}
    String info = GameForumCanvas.lookupValue("计费点_信息_" + point);
    i = info.indexOf(",");
    // code is the text before the first comma and payload the text after the second.
    code = info.substring(0, i).trim();
    int j;
    if (((j = info.indexOf(",", i + 1)) == -1) || (j >= info.length() - 1))
    {
      errorMessage = null;
      errorMessage = "Error 406";
    }
    payload = info.substring(j + 1, info.length()).trim();
    // The result flag and point index are set before the thread starts, so they are in place when
    // it runs.
    sendSucceeded = false;
    index = point;
    worker = null;
    worker = new SmsSender(this, null);
    worker.start();
  }
  
  public final byte getUsage(int point)
  {
    return usageCounts[point];
  }
  
  public final boolean isRunning()
  {
    if (worker == null) {
		return false;
	}
    // False when no worker was started or after releaseWorker, otherwise whether its thread is
    // still alive.
    return worker.isAlive();
  }
  
  public final void releaseWorker()
  {
    worker = null;
  }
  
  private void initialize()
  {
    String value;
    int i = 0;
    try
    {
      // Store name is "~" plus the MIDlet-Name attribute; any exception leaves storeName null.
      storeName = ("~" + midlet.getAppProperty("MIDlet-Name"));
    }
    catch (Exception e) {}
    // count the configured billing points
    do
    {
      // i ends one past the first missing index: with points 0, 1 and 2 configured, lookups 0 to 3
      // run and i is 4.
      value = GameForumCanvas.lookupValue("计费点_信息_" + i++);
    } while (value != "");
    try
    {
    	recordStore = null;
      recordStore = RecordStore.openRecordStore(storeName, true);
    }
    catch (RecordStoreException e) {}
    if (recordStore == null) {
		return;
	}
    try
    {
      usageCounts = null;
      usageCounts = recordStore.getRecord(1);
    }
    catch (RecordStoreException e) {}
    // A missing record, or one whose length differs from the current count, is replaced by all
    // ones and written as record 1, by update if a record exists, otherwise by add.
    if ((usageCounts == null) || (usageCounts.length != i))
    {
      usageCounts = new byte[i];
      for (int j = 0; j < i; j++) {
		usageCounts[j] = 1;
	}
      try
      {
        if (recordStore.getNumRecords() > 0)
        {
          recordStore.setRecord(1, usageCounts, 0, usageCounts.length);
        }
        else
        {
          recordStore.addRecord(usageCounts, 0, usageCounts.length);
        }
      }
      catch (RecordStoreException e) {}
    }
    try
    {
    	if (recordStore == null) {
			return;
		}
    	// The store is closed after loading; usageCounts stays in memory.
    	recordStore.closeRecordStore();
    }
    catch (RecordStoreException e) {}
  }
  
  public static String getCode(SmsBilling billing)
  {
    return billing.code;
  }
  
  public static String getPayload(SmsBilling billing)
  {
    return billing.payload;
  }
  
  public static byte[] getUsageCounts(SmsBilling billing)
  {
    return billing.usageCounts;
  }
  
  public static int getIndex(SmsBilling billing)
  {
    return billing.index;
  }
  
  public static void setRecordStore(SmsBilling billing, RecordStore store)
  {
    billing.recordStore = store;
  }
  
  public static String getStoreName(SmsBilling billing)
  {
    return billing.storeName;
  }
  
  public static RecordStore getRecordStore(SmsBilling billing)
  {
    return billing.recordStore;
  }
}
