// Stand-in for the online word-translation service that Main.trs_google asks (R.string.translate_path, host
// translate.example, port 8088): answers GET /translate?q=<word> with the word's translation from a word list file
// (lines of word TAB translation ..., stubs/translate/words.txt), 404 for a word it does not list. Own code.
// Start: java stubs/translate/TranslateStub.java [word list] [port]
package translate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class TranslateStub {
	public static HttpServer start(String word_list, int port) throws IOException {
		final Map<String, String> words = new HashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get(word_list), StandardCharsets.UTF_8)) {
			String[] w = line.split("\t");
			if (w.length > 1)
				words.put(w[0], w[1]);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/translate", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String q = "", query = ex.getRequestURI().getRawQuery();
				for (String p : (query == null ? "" : query).split("&"))
					if (p.startsWith("q="))
						q = URLDecoder.decode(p.substring(2), "UTF-8");
				String tr = words.get(q);
				byte[] b = (tr == null ? "" : tr).getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				ex.sendResponseHeaders(tr == null ? 404 : 200, b.length == 0 ? -1 : b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? args[0] : "stubs/translate/words.txt", args.length > 1 ? Integer.parseInt(args[1]) : 8088);
		System.out.println("translation stand-in on 127.0.0.1:" + (args.length > 1 ? args[1] : "8088"));
	}
}
