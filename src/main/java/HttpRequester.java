/*
 * Holds the state for HTTP score requests that run on separate threads. The constructor looks up
 * the name and upload values from GameForumCanvas. startRequest and fetchAll reset the status
 * flags and start RequestThread or TopScoreFetcher. The static accessors expose the private fields
 * to any caller that holds the instance. Fetched entries sit in results and codes, which
 * getResults flattens into pairs. readResponse turns a connection body into a String, and
 * extractTag pulls text out of tags, with searchPos carrying the position from one call to the
 * next.
 */
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class HttpRequester {
    private HttpConnection connection;
    private String[] urls;
    /**
     * One row per URL with ten string entries per row. It is allocated in setUrls and replaced
     * with empty arrays by fetchAll.
     */
    private String[][] results;
    /**
     * Same shape as results, holding one number per entry. getResults emits only the positive
     * ones.
     */
    private int[][] codes;
    private int uploadScore;
    public boolean done;
    public String response;
    /**
     * Index in the text where extractTag resumes its search. It is set back to 0 when a tag is not
     * found, and by extractTagFrom.
     */
    private int searchPos;
    public boolean busy;
    public boolean finished;
    private String tag;
    private String data;
    public String error;
    private String name = null;
    private String upload;

    /**
     * Both lookups run even when the first fails, so if both values are missing, error ends up
     * holding the second code.
     */
    public HttpRequester() {
        this.name = GameForumCanvas.lookupValue("name");
        if(this.name == null) {
            this.error = "Error 407";
        }

        this.upload = null;
        this.upload = GameForumCanvas.lookupValue("upload");
        if(this.upload == null) {
            this.error = "Error 408";
        }

    }

    /**
     * Only the first call takes effect. Only newUrls[0] is kept, so urls always has length one and
     * results and codes have a single row of ten. newUrls must contain at least one element.
     */
    public final void setUrls(String[] newUrls) {
        if(this.urls != null) {
            return;
        }

        this.urls = new String[1];
        this.urls[0] = newUrls[0];
        this.results = new String[this.urls.length][10];
        this.codes = new int[this.urls.length][10];
    }

    /**
     * Clears response and done, marks busy and stores the score before the thread starts. Returns
     * -1 in every case.
     */
    public final byte startRequest(int score) {
        this.response = null;
        this.done = false;
        this.busy = true;
        this.uploadScore = score;
        (new RequestThread(this, null)).start();
        return (byte)-1;
    }

    /**
     * Fresh result arrays are allocated before the fetch thread starts, so entries from an earlier
     * fetch are not shown. setUrls must have run first, because urls.length is read here.
     */
    public final void fetchAll() {
        this.finished = false;
        this.busy = true;
        this.error = null;
        this.results = null;
        this.results = new String[this.urls.length][10];
        this.codes = null;
        this.codes = new int[this.urls.length][10];
        (new TopScoreFetcher(this, null)).start();
    }

    public final String getUrl(int index) {
        return this.urls != null && index >= 0 && index < this.urls.length ? this.urls[index] : null;
    }

    /**
     * Flattens row 0 into 20 slots: entry i puts its code at 2*i and its text at 2*i+1, so i=3
     * fills slots 6 and 7. A code of zero or less leaves its even slot null. Returns null only
     * when urls is null.
     */
    public final String[] getResults() {
        if(this.urls != null && 0 <= this.urls.length) {
            String[] entries = new String[20];

            for(int i = 9; i >= 0; --i) {
                if(this.codes[0][i] > 0) {
                    entries[i << 1] = new StringBuffer(String.valueOf(this.codes[0][i])).toString();
                }

                entries[(i << 1) + 1] = this.results[0][i];
            }

            return entries;
        } else {
            return null;
        }
    }

    public final int getUrlCount() {
        return this.urls == null ? 0 : this.urls.length;
    }

    /**
     * Reads the body byte by byte, growing the array by one each time, then decodes it with the
     * given encoding. A missing connection, an empty body or a read failure returns null and sets
     * error if it is still unset. A null stream returns null without touching error.
     */
    private String readResponse(String encoding) {
        byte[] bytes = null;
        String text = null;
        if(this.connection == null) {
            if(this.error == null) {
                this.error = "Kết nối không thành công";
            }

            return null;
        } else {
            try {
                InputStream input;
                if((input = ((InputConnection)this.connection).openInputStream()) == null) {
                    return null;
                }

                int value;
                // The first byte creates the one-element array that the loop extends. On an empty
                // stream, bytes stays null and the call fails below.
                if((value = input.read()) != -1) {
                    bytes = new byte[1];
                    bytes[0] = (byte)value;
                }

                do {
                    if((value = input.read()) != -1) {
                        byte[] previous = bytes;
                        bytes = new byte[bytes.length + 1];
                        System.arraycopy(previous, 0, bytes, 0, previous.length);
                        bytes[previous.length] = (byte)value;
                    }
                } while(value != -1);
                input.close();
            } catch (Exception e) {
                if(this.error == null) {
                    this.error = "Kết nối không thành công";
                }
                bytes = null;
            }

            if(bytes == null) {
                if(this.error == null) {
                    this.error = "Kết nối không thành công";
                }

                return null;
            } else {
                // A successful read clears any earlier error, so only a decoding failure can leave
                // an error set on this path, and in that case the method returns null.
                this.error = null;

                try {
                    text = new String(bytes, encoding);
                } catch (Exception e) {
                    if(this.error == null) {
                        this.error = "Mã lỗi";
                    }
                }

                return text;
            }
        }
    }

    /**
     * Returns the trimmed text between <tagName> and </tagName>, searching from searchPos and
     * leaving searchPos at the start of the content. Repeated calls therefore walk through
     * repeated tags. For example, with "<a>1</a><a>2</a>", the first call finds the tag at 0, sets
     * searchPos to 3 and returns "1". The second call finds the tag at 8 and returns "2". The
     * third finds nothing, resets searchPos to 0 and returns null.
     */
    private String extractTag(String text, String tagName) {
        int end = 0;
        if(text != null && tagName != null) {
            tagName = new StringBuffer("<").append(tagName).append(">").toString();
            if((this.searchPos = text.indexOf(tagName, this.searchPos)) < 0) {
                this.searchPos = 0;
                return null;
            } else {
                this.searchPos += tagName.length();
                // tagName now holds "<a>", so substring(1) gives "a>" and the closing tag becomes
                // "</a>".
                end = text.indexOf(new StringBuffer("</")
                        .append(tagName.substring(1)).toString(), this.searchPos);
                if(end < 0) {
                    this.searchPos = 0;
                    return null;
                }
                String value;
                return (value = text.substring(this.searchPos, end)).trim();
            }
        } else {
            return null;
        }
    }

    public static void setData(HttpRequester requester, String value) {
        requester.data = value;
    }

    public static void setConnection(HttpRequester requester, HttpConnection value) {
        requester.connection = value;
    }

    public static String getName(HttpRequester requester) {
        return requester.name;
    }

    public static HttpConnection getConnection(HttpRequester requester) {
        return requester.connection;
    }

    public static String readBody(HttpRequester requester) {
        return requester.readResponse("UTF-8");
    }

    public static void setTag(HttpRequester requester, String value) {
        requester.tag = value;
    }

    public static String getTag(HttpRequester requester) {
        return requester.tag;
    }

    /**
     * Resets searchPos first, so the search starts at the beginning of text. extractTagOf below
     * continues from where the previous search stopped.
     */
    public static String extractTagFrom(HttpRequester requester, String text, String tagName) {
        requester.searchPos = 0;
        return requester.extractTag(text, tagName);
    }

    public static String getData(HttpRequester requester) {
        return requester.data;
    }

    public static String extractTagOf(HttpRequester requester, String text, String tagName) {
        return requester.extractTag(text, tagName);
    }

    public static String[][] getResultsArray(HttpRequester requester) {
        return requester.results;
    }

    public static int[][] getCodes(HttpRequester requester) {
        return requester.codes;
    }

    public static String getUpload(HttpRequester requester) {
        return requester.upload;
    }

    public static int getUploadScore(HttpRequester requester) {
        return requester.uploadScore;
    }
}
