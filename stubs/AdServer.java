/*
 * A stand-in for the ad server, an outside service that this SDK polls; it is not that server.
 * JDK only. Run: java stubs/AdServer.java PORT ADS_FILE  (for example 8089 stubs/ads.txt)
 * GET /adsp?...&ad_category=C&... answers the ads of category C from ADS_FILE, one ad a line:
 * category|title|description|page|picture|icon (file names in ADS_FILE's folder, served here too).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer
{
	/** Each request's path and query, in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** How long /adsp waits before it answers, as a slow server would. */
	public volatile long delayMillis;
	private final Path folder;
	private final Path adsFile;
	private final HttpServer server;

	public AdServer(int port, Path adsFile) throws IOException
	{
		this.adsFile = adsFile.toAbsolutePath();
		this.folder = this.adsFile.getParent();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		URI uri = exchange.getRequestURI();
		String request = uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		System.out.println("AdServer: " + request);
		requests.add(request);
		byte[] body = null;
		String type = "application/json; charset=utf-8";
		if (uri.getPath().equals("/adsp"))
		{
			try
			{
				Thread.sleep(delayMillis);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			body = ads(parameter(uri.getRawQuery(), "ad_category"), host).getBytes(StandardCharsets.UTF_8);
		}
		else
		{
			Path file = folder.resolve(uri.getPath().substring(1)).normalize();
			if (file.startsWith(folder) && Files.isRegularFile(file))
			{
				body = Files.readAllBytes(file);
				type = file.toString().endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
			}
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null)
		{
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		}
		exchange.close();
	}

	private String ads(String category, String host) throws IOException
	{
		StringBuilder list = new StringBuilder();
		for (String line : Files.readAllLines(adsFile, StandardCharsets.UTF_8))
		{
			String[] ad = line.split("\\|");
			if (ad.length < 6 || !ad[0].equals(category))
			{
				continue;
			}
			list.append(list.length() == 0 ? "" : ",")
				.append("{\"adTitle\":").append(quote(ad[1]))
				.append(",\"description\":").append(quote(ad[2]))
				.append(",\"webLinkUrl\":").append(quote(host + ad[3]))
				.append(",\"bgImgUrl\":").append(quote(host + ad[4]))
				.append(",\"iconImgUrl\":").append(quote(host + ad[5])).append("}");
		}
		return list.length() == 0 ? "{\"resultCode\":\"99\"}" : "{\"resultCode\":\"00\",\"adList\":[" + list + "]}";
	}

	private static String parameter(String query, String name)
	{
		for (String pair : query == null ? new String[0] : query.split("&"))
		{
			if (pair.startsWith(name + "="))
			{
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static String quote(String text)
	{
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException
	{
		AdServer server = new AdServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("AdServer: serving " + args[1] + " on http://127.0.0.1:" + server.getPort() + "/adsp");
	}
}
