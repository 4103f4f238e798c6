/*
 * Uploads one score on its own thread by sending an HTTP GET built from the owner's upload path
 * and score, then reading the reply body and pulling its "status" and "message" tags. All results
 * and working state live in the HttpRequester owner. Each return clears busy, and done is set only
 * when status is "0".
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class RequestThread extends Thread
{
  private HttpRequester owner;
  
  private RequestThread(HttpRequester owner)
  {
    this.owner = owner;
  }
  
  public final void run()
  {
    HttpRequester.setData(owner, null);
    try
    {
      HttpRequester.setConnection(owner, null);
      HttpRequester.setConnection(owner, (HttpConnection)Connector.open(new StringBuffer("http://scores.example/").append(HttpRequester.getUpload(owner)).append("?score=").append(HttpRequester.getUploadScore(owner)).toString(), Connector.READ_WRITE, true));
      HttpRequester.getConnection(owner).setRequestMethod("GET");
    }
    catch (Exception e)
    {
      // An error already recorded on the owner is kept rather than overwritten.
      if (owner.error == null) {
        owner.error = "Hủy kết nối";
      }
      owner.busy = false;
      HttpRequester.setConnection(owner, null);
      return;
    }
    HttpRequester.setTag(owner, HttpRequester.readBody(owner));
    // A null body is handled as a failed connection.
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
    if ("0".equals(HttpRequester.getData(owner))) {
      owner.done = true;
    }
    owner.response = HttpRequester.extractTagFrom(owner, HttpRequester.getTag(owner), "message");
    // Shared request state is cleared before busy, so a caller polling busy sees response already
    // set.
    HttpRequester.setConnection(owner, null);
    HttpRequester.setTag(owner, null);
    HttpRequester.setData(owner, null);
    owner.busy = false;
  }
  
  /**
   * The second argument is never read.
   */
  public RequestThread(HttpRequester owner, RequestThread ignored)
  {
    this(owner);
  }
}
