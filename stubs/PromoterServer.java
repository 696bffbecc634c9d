/*
 * Stand-in promoter server, for running the SDK here: the real promoter server can't be had.
 * It keeps every user's promoter state in memory, per appId and userId, and answers the five
 * /v1/expand/*.do paths that the SDK's worker threads call (form or query parameters) with JSON,
 * "code" 100000 on success and 100001 on refusal. It also serves the three page images under
 * /images/, from stubs/images.
 *
 * Run from the project's root: java stubs/PromoterServer.java [port]   (default 8080, localhost)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class PromoterServer {

	private static final int OK = 100000;
	private static final int REFUSED = 100001;
	/** Reward levels as { friends needed, level }. */
	private static final int[][] LEVELS = { { 3, 1 }, { 6, 2 }, { 10, 3 } };
	private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	/** One user of one app. */
	private static final class User {
		String expandCode;
		int expandCount;
		final TreeSet<Integer> claimedLevels = new TreeSet<>();
		boolean codeAccepted;
		boolean rewardTaken;
	}

	private final Map<String, User> users = new HashMap<>();
	/** appId + '/' + code to the owner's userId. */
	private final Map<String, String> codeOwners = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		PromoterServer state = new PromoterServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/v1/expand/", state::answer);
		server.createContext("/images/", PromoterServer::image);
		server.start();
		System.out.println("Promoter stand-in server on http://localhost:" + port);
	}

	private static void image(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		Path file = Path.of("stubs", "images", name);
		if (name.contains("/") || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "image/png", Files.readAllBytes(file));
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
		p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String appId = p.getOrDefault("appId", "");
		String userId = p.getOrDefault("userId", "");
		String path = exchange.getRequestURI().getPath().substring("/v1/expand/".length());
		String json;
		synchronized (this) {
			User user = users.computeIfAbsent(appId + '/' + userId, k -> new User());
			switch (path) {
			case "become_expand.do":
				json = becomeExpand(appId, userId, user);
				break;
			case "expand_user.do":
				json = expandUser(appId, userId, user, p.getOrDefault("expandCode", ""));
				break;
			case "expand_reward.do":
				json = expandReward(user);
				break;
			case "to_expand_reward.do":
				json = toExpandReward(user);
				break;
			case "page_info.do":
				json = pageInfo(user, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/");
				break;
			default:
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
		}
		System.out.println(path + " " + p + " -> " + json);
		send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The user's promoter code, made on the first call. */
	private String becomeExpand(String appId, String userId, User user) {
		if (user.expandCode == null) {
			String code;
			do {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < 6; i++) {
					sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
				}
				code = sb.toString();
			} while (codeOwners.containsKey(appId + '/' + code));
			user.expandCode = code;
			codeOwners.put(appId + '/' + code, userId);
		}
		return "{\"code\":" + OK + ",\"expandCode\":\"" + user.expandCode + "\"}";
	}

	/** Accepts another user's code of the same app, once per user; its owner gains a friend. */
	private String expandUser(String appId, String userId, User user, String code) {
		String owner = codeOwners.get(appId + '/' + code);
		if (user.codeAccepted || owner == null || owner.equals(userId)) {
			return refused("invalid code");
		}
		user.codeAccepted = true;
		users.get(appId + '/' + owner).expandCount++;
		return "{\"code\":" + OK + "}";
	}

	/** Claims every reached level not yet claimed; refused when there is none. */
	private String expandReward(User user) {
		boolean claimed = false;
		for (int[] level : LEVELS) {
			if (user.expandCount >= level[0] && user.claimedLevels.add(level[1])) {
				claimed = true;
			}
		}
		return claimed ? "{\"code\":" + OK + "}" : refused("no reward to claim");
	}

	/** The invitee's reward: once, after the user's code was accepted. */
	private String toExpandReward(User user) {
		if (!user.codeAccepted || user.rewardTaken) {
			return refused("no reward to claim");
		}
		user.rewardTaken = true;
		return "{\"code\":" + OK + "}";
	}

	private String pageInfo(User user, String images) {
		boolean unclaimed = false;
		StringBuilder levels = new StringBuilder();
		for (int[] level : LEVELS) {
			unclaimed |= user.expandCount >= level[0] && !user.claimedLevels.contains(level[1]);
			levels.append(levels.length() == 0 ? "" : ",")
					.append("{\"count\":").append(level[0]).append(",\"level\":").append(level[1]).append('}');
		}
		StringBuilder claimed = new StringBuilder();
		for (int level : user.claimedLevels) {
			claimed.append(claimed.length() == 0 ? "" : ",").append("{\"level\":").append(level).append('}');
		}
		return "{\"code\":" + OK
				+ ",\"expandCount\":" + user.expandCount
				+ ",\"maxExpandCount\":" + LEVELS[LEVELS.length - 1][0]
				+ ",\"isExpand\":" + (user.expandCode != null ? 1 : 0)
				+ ",\"isHadReward\":" + (unclaimed || user.claimedLevels.isEmpty() ? 0 : 1)
				+ ",\"isToExpand\":" + (user.codeAccepted ? 1 : 0)
				+ ",\"isToExpandReward\":" + (user.rewardTaken ? 1 : 0)
				+ ",\"rewardLevel\":[" + levels + "]"
				+ ",\"getReward\":[" + claimed + "]"
				+ ",\"pageLeft\":\"" + images + "left.png\""
				+ ",\"pageTop\":\"" + images + "top.png\""
				+ ",\"pageDown\":\"" + images + "down.png\"}";
	}

	private static String refused(String why) {
		return "{\"code\":" + REFUSED + ",\"msg\":\"" + why + "\"}";
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> params = new HashMap<>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
