// Stands in for the game's online score service (the host the game calls scores.example), which
// is not to be had here. A small HTTP server on 127.0.0.1 that keeps scores in memory; the
// emulator JVM reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N), so
// request lines carry absolute URIs (http://scores.example/...): only the query decides the answer.
//   GET ...?topscore=1  -> the best ten, best first (TopScoreFetcher)
//   GET ...?score=N     -> records N for the subscriber (RequestThread)
package scores;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer implements HttpHandler {
	/** The number the operator's network reports for the phone that uploads (the game sends none). */
	public static final String SUBSCRIBER = "0912345678";

	private final Hashtable<String, Integer> best = new Hashtable<String, Integer>();
	private final Vector<String> mobiles = new Vector<String>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		new ScoreServer().start(Integer.parseInt(args[0]));
	}

	/** Listens on 127.0.0.1:port (0 picks a free port, see getPort). */
	public synchronized void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Keeps the better of score and the number's earlier best. */
	public synchronized void addScore(String mobile, int score) {
		Integer old = best.get(mobile);
		if (old == null) {
			mobiles.addElement(mobile);
		}
		if (old == null || old.intValue() < score) {
			best.put(mobile, Integer.valueOf(score));
		}
	}

	/** The number's best score, or -1 if it has none. */
	public synchronized int scoreOf(String mobile) {
		Integer score = best.get(mobile);
		return score == null ? -1 : score.intValue();
	}

	public void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		StringBuffer reply = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<response>\r\n");
		int code = 200;
		String score = param(query, "score");
		if ("1".equals(param(query, "topscore"))) {
			reply.append("<status>0</status>\r\n");
			String[] mobiles = topTen();
			for (int i = 0; i < mobiles.length; i++) {
				reply.append("<player><mobile_number>").append(mobiles[i])
						.append("</mobile_number><endless_mode>").append(scoreOf(mobiles[i]))
						.append("</endless_mode></player>\r\n");
			}
		} else if (score != null) {
			int value = -1;
			try {
				value = Integer.parseInt(score);
			} catch (NumberFormatException e) {
			}
			if (value < 0) {
				reply.append("<status>1</status>\r\n<message>Điểm không hợp lệ</message>\r\n");
			} else {
				addScore(SUBSCRIBER, value);
				reply.append("<status>0</status>\r\n");
			}
		} else {
			code = 404;
			reply.append("<status>1</status>\r\n<message>Không có dịch vụ này</message>\r\n");
		}
		byte[] body = reply.append("</response>\r\n").toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The numbers of the ten best scores, best first (the earlier number first on a tie). */
	private synchronized String[] topTen() {
		Vector<String> order = new Vector<String>();
		for (int k = 0; k < mobiles.size(); k++) {
			String mobile = mobiles.elementAt(k);
			int i = 0;
			while (i < order.size() && scoreOf(order.elementAt(i)) >= scoreOf(mobile)) {
				i++;
			}
			order.insertElementAt(mobile, i);
		}
		String[] top = new String[Math.min(10, order.size())];
		for (int i = 0; i < top.length; i++) {
			top[i] = order.elementAt(i);
		}
		return top;
	}

	private static String param(String query, String key) {
		if (query == null) {
			return null;
		}
		String[] pairs = query.split("&");
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i].startsWith(key + "=")) {
				return pairs[i].substring(key.length() + 1);
			}
		}
		return null;
	}
}
