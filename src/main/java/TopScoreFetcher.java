/*
 * Background thread that requests a top-score list over HTTP for its HttpRequester owner and
 * writes the result into the owner's fields. On a connection or read failure it records an error
 * message unless one is already set; on status "0" it fills up to ten entries with scores,
 * otherwise it copies the server message to owner.response. Each exit clears owner.busy, which
 * callers can poll.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TopScoreFetcher extends Thread
{
  private HttpRequester owner;
  
  private TopScoreFetcher(HttpRequester owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    HttpRequester.setData(owner, null);
    try
    {
      HttpRequester.setConnection(owner, null);
      // The URL is built from the owner's name and opened read-write with timeout exceptions
      // enabled.
      HttpRequester.setConnection(owner, (HttpConnection)Connector.open(new StringBuffer("http://scores.example/").append(HttpRequester.getName(owner)).append("API.aspx?topscore=1").toString(), Connector.READ_WRITE, true));
      HttpRequester.getConnection(owner).setRequestMethod("GET");
    }
    catch (Exception e)
    {
      if (owner.error == null) {
		owner.error = "Hủy kết nối";
	}
      owner.busy = false;
      HttpRequester.setConnection(owner, null);
      return;
    }
    // A null body counts as a failed read.
    HttpRequester.setTag(owner, HttpRequester.readBody(owner));
    if (HttpRequester.getTag(owner) == null)
    {
      if (owner.error == null) {
		owner.error = "Kết nối không thành công";
	}
      owner.busy = false;
      HttpRequester.setConnection(owner, null);
      return;
    }
    HttpRequester.setData(owner, HttpRequester.extractTagFrom(owner, HttpRequester.getTag(owner), "status"));
    if (HttpRequester.getData(owner).equals("0"))
    {
      int i = 0;
      String str = HttpRequester.extractTagOf(owner, HttpRequester.getTag(owner), "mobile_number");
      while (str != null)
      {
        // Entries fill slots from the end: the first goes to slot 9, the tenth to slot 0.
        HttpRequester.getResultsArray(owner)[0][10 - i - 1] = str;
        String score;
        try
        {
          // A missing or unparsable score is stored as 0.
          if ((score = HttpRequester.extractTagOf(owner, HttpRequester.getTag(owner), "endless_mode")) != null) {
			HttpRequester.getCodes(owner)[0][10 - i - 1] = Integer.parseInt(score);
		} else {
			HttpRequester.getCodes(owner)[0][(10 - i - 1)] = 0;
		}
        }
        catch (NumberFormatException e)
        {
          HttpRequester.getCodes(owner)[0][(10 - i - 1)] = 0;
        }
        i++;
        str = null;
        // At most ten entries are read.
        if (i < 10) {
			str = HttpRequester.extractTagOf(owner, HttpRequester.getTag(owner), "mobile_number");
		}
      }
      owner.finished = true;
    }
    else
    {
      owner.response = HttpRequester.extractTagFrom(owner, HttpRequester.getTag(owner), "message");
    }
    // Request state is cleared before busy drops.
    HttpRequester.setConnection(owner, null);
    HttpRequester.setTag(owner, null);
    HttpRequester.setData(owner, null);
    owner.busy = false;
  }
  
  /**
   * Delegates to the private constructor; the second argument is not read.
   */
  public TopScoreFetcher(HttpRequester owner, TopScoreFetcher ignored)
  {
    this(owner);
  }
}
