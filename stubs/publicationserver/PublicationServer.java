// A replacement of the publication web service, written for this project's runs and tests.
// It answers on 127.0.0.1 the JSON bodies the requestors in network/ POST to
// SettingsManager.webService, from the articles, issues and accounts in content.json beside it.
// Tokens, favourites, filters and push registrations are kept in memory while it runs.

package publicationserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PublicationServer
{
	public static final int PAGE_SIZE = 10;

	static class Article
	{
		int id;
		String type;
		long date;
		String title;
		String category;
		String region;
		int issue;
		int[] references;
		String resume;
		String text;
	}

	static class Issue
	{
		int id;
		String type;
		long date;
		String title;
		String cover;
	}

	static class User
	{
		int id;
		String email;
		String password;
		String userName;
		String title;
		String firstName;
		String lastName;
		long expired;
		List<Integer> favourites;
		JsonArray myFilters;
	}

	static class Content
	{
		long asOf;
		List<Issue> issues;
		List<Article> articles;
		List<User> users;
	}

	private final HttpServer server;
	private final Content content;
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<String, JsonObject>();
	private String lastRequest = null;

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public PublicationServer(int port) throws IOException
	{
		content = new Gson().fromJson(new InputStreamReader(
				PublicationServer.class.getResourceAsStream("/publicationserver/content.json"), StandardCharsets.UTF_8), Content.class);
		// The file's dates are as of its asOf day; they move forward by whole days to today.
		long now = System.currentTimeMillis() / 1000;
		long shift = Math.floorDiv(now - content.asOf, 86400L) * 86400L;
		for (Article article : content.articles)
			article.date = Math.min(article.date + shift, now);
		for (Issue issue : content.issues)
			issue.date = Math.min(issue.date + shift, now);
		// newest first
		content.articles.sort((a, b) -> Long.compare(b.date, a.date));
		content.issues.sort((a, b) -> Long.compare(b.date, a.date));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getUrl()
	{
		return "http://127.0.0.1:" + getPort() + "/publication_services";
	}

	/** The body of the last request received, or null. */
	public synchronized String getLastRequest()
	{
		return lastRequest;
	}

	public void stop()
	{
		server.stop(0);
	}

	/***********************/
	/******** HTTP *********/
	/***********************/
	private void handle(HttpExchange exchange) throws IOException
	{
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		Charset charset = StandardCharsets.UTF_8;
		if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("charset="))
			charset = Charset.forName(contentType.substring(contentType.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).trim());
		String body = new String(exchange.getRequestBody().readAllBytes(), charset);

		JsonObject answer;
		try
		{
			answer = answer(body);
		}
		catch (RuntimeException e)
		{
			answer = new JsonObject();
			answer.addProperty("error", "bad request: " + e);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(bytes);
		}
	}

	synchronized JsonObject answer(String body)
	{
		lastRequest = body;
		JsonObject request = JsonParser.parseString(body).getAsJsonObject();
		String name = string(request, "request");
		String type = string(request, "articleType");

		// A token sent must be one handed out, to the idUser sent with it.
		User user = null;
		String token = string(request, "token");
		if (token != null && !"login".equals(name))
		{
			user = tokens.get(token);
			String idUser = string(request, "idUser");
			if (user == null || (idUser != null && !idUser.equals(Integer.toString(user.id))))
				return flag("errorToken");
		}

		if ("get_latest_articles".equals(name))
			return page("latestArticles", select(type, null), integer(request, "pageNumber"), user != null);
		if ("search_for_articles".equals(name))
			return page("searchedArticles", select(type, request.getAsJsonObject("search")), integer(request, "pageNumber"), user != null);
		if ("get_article".equals(name))
		{
			JsonObject answer = new JsonObject();
			Article article = article(integer(request, "idArticle"));
			if (article == null)
				return flag("errorArticle");
			answer.add("article", toJson(article, user != null));
			return answer;
		}
		if ("get_all_issues_information".equals(name))
			return issues(type);
		if ("login".equals(name))
			return login(string(request, "email"), string(request, "password"), type);
		if ("forgotten_password".equals(name))
			return userWithEmail(string(request, "email")) == null ? flag("errorEmail") : flag("success");
		if ("new_android_push_info".equals(name))
		{
			String udid = string(request, "udid");
			if (udid == null || string(request, "deviceToken") == null)
				return flag("errorDevice");
			pushRegistrations.put(udid, request);
			return flag("success");
		}
		if ("test_notification".equals(name))
		{
			if (pushRegistrations.isEmpty())
				return flag("errorNoDevice");
			JsonObject notified = new JsonObject();
			for (Map.Entry<String, JsonObject> entry : pushRegistrations.entrySet())
				notified.addProperty(entry.getKey(), string(entry.getValue(), "deviceToken"));
			JsonObject answer = flag("success");
			answer.add("notified", notified);
			return answer;
		}

		// The requests below belong to a logged-in user.
		if (user == null)
			return flag(name != null && name.matches("favourite_operation|get_favourites|set_myFilters|get_myFilters|change_password") ? "errorLogin" : "errorRequest");
		if ("favourite_operation".equals(name))
		{
			for (JsonElement id : array(request, "idArticlesToRemove"))
				user.favourites.remove(Integer.valueOf(id.getAsInt()));
			for (JsonElement id : array(request, "idArticlesToAdd"))
				if (article(id.getAsInt()) != null && !user.favourites.contains(id.getAsInt()))
					user.favourites.add(id.getAsInt());
			return flag("success");
		}
		if ("get_favourites".equals(name))
		{
			JsonObject answer = new JsonObject();
			answer.add("favouriteArticles", favourites(user, type));
			return answer;
		}
		if ("set_myFilters".equals(name))
		{
			user.myFilters = array(request, "myFilter");
			return flag("success");
		}
		if ("get_myFilters".equals(name))
		{
			if (user.myFilters == null || user.myFilters.size() == 0)
				return flag("noFilters", "true");
			JsonObject answer = new JsonObject();
			answer.add("myFilters", user.myFilters);
			return answer;
		}
		if ("change_password".equals(name))
		{
			String newPassword = string(request, "newpassword");
			if (!user.password.equals(string(request, "password")))
				return flag("errorPassword");
			if (!isStrong(newPassword))
				return flag("errorNewPasswordValidation");
			user.password = newPassword;
			return flag("success");
		}
		return flag("errorRequest");
	}

	/***********************/
	/****** ANSWERS ********/
	/***********************/
	private JsonObject login(String email, String password, String type)
	{
		User user = userWithEmail(email);
		if (user == null || !user.password.equals(password))
			return flag("errorLogin");
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);

		JsonObject answer = flag("success");
		answer.addProperty("idUser", user.id);
		answer.addProperty("token", token);
		answer.addProperty("userName", user.userName);
		answer.addProperty("title", user.title);
		answer.addProperty("firstName", user.firstName);
		answer.addProperty("lastName", user.lastName);
		answer.addProperty("email", user.email);
		// an unpaid account: every subscription ended on the same past day
		for (String service : new String[] { "GMT", "GM", "LNGBR", "LNGDataService", "PricingDataService", "GasDemandService" })
			answer.addProperty("expirationDate" + service, user.expired);
		answer.add("favouriteArticles", favourites(user, type));
		answer.add("myFilters", user.myFilters == null ? new JsonArray() : user.myFilters);
		return answer;
	}

	/** Articles of the type (all types when null), newest first, that match the search when given. */
	private List<Article> select(String type, JsonObject search)
	{
		List<Article> result = new ArrayList<Article>();
		for (Article article : content.articles)
		{
			if (type != null && !type.equals(article.type))
				continue;
			if (search != null)
			{
				JsonArray categories = array(search, "categories");
				JsonArray regions = array(search, "regions");
				if (categories.size() > 0 && !contains(categories, article.category))
					continue;
				if (regions.size() > 0 && !contains(regions, article.region))
					continue;
				if (search.has("dateStart") && article.date < search.get("dateStart").getAsLong())
					continue;
				if (search.has("dateEnd") && article.date > search.get("dateEnd").getAsLong())
					continue;
				// every keyword must appear in the title, summary or text, tags left out
				String words = (article.title + " " + article.resume + " " + article.text).replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
				boolean found = true;
				for (JsonElement keyword : array(search, "keyword"))
					found &= words.contains(keyword.getAsString().toLowerCase(Locale.ROOT));
				if (!found)
					continue;
			}
			result.add(article);
		}
		return result;
	}

	private JsonObject page(String key, List<Article> articles, Integer pageNumber, boolean logged)
	{
		int first = (pageNumber == null ? 0 : pageNumber) * PAGE_SIZE;
		JsonObject list = new JsonObject();
		for (int i = first; i < articles.size() && i < first + PAGE_SIZE; i++)
			list.add(Integer.toString(i - first + 1), toJson(articles.get(i), logged));
		JsonObject answer = new JsonObject();
		answer.add(key, list);
		if (first + PAGE_SIZE >= articles.size())
			answer.addProperty("endReached", "1");
		return answer;
	}

	private JsonObject favourites(User user, String type)
	{
		JsonObject list = new JsonObject();
		int counter = 0;
		for (Integer id : user.favourites)
		{
			Article article = article(id);
			if (type == null || type.equals(article.type))
				list.add(Integer.toString(++counter), toJson(article, true));
		}
		if (counter == 0)
			list.addProperty("noFavourite", "1");
		return list;
	}

	private JsonObject issues(String type)
	{
		JsonObject list = new JsonObject();
		int counter = 0;
		for (Issue issue : content.issues)
			if (issue.type.equals(type))
				list.add(Integer.toString(++counter), issueJson(new JsonObject(), issue));
		JsonObject answer = new JsonObject();
		answer.add("issues", list);
		return answer;
	}

	/** Logged in, the article carries its text and no summary; logged out, only its summary. */
	private JsonObject toJson(Article article, boolean logged)
	{
		JsonObject json = new JsonObject();
		json.addProperty("id", article.id);
		json.addProperty("date", article.date);
		json.addProperty("title", article.title);
		json.addProperty("type", article.type);
		json.addProperty("category", article.category);
		json.addProperty("region", article.region);
		if (logged)
			json.addProperty("text", article.text);
		else
			json.addProperty("resume", article.resume);
		for (Issue issue : content.issues)
			if (issue.id == article.issue)
				issueJson(json, issue);
		if (article.references != null)
		{
			JsonObject references = new JsonObject();
			for (int i = 0; i < article.references.length; i++)
				references.addProperty(Integer.toString(i + 1), article.references[i]);
			json.add("references", references);
		}
		return json;
	}

	private JsonObject issueJson(JsonObject json, Issue issue)
	{
		int nbArticles = 0;
		for (Article article : content.articles)
			if (article.issue == issue.id)
				nbArticles++;
		json.addProperty("issueId", issue.id);
		json.addProperty("issueDate", issue.date);
		json.addProperty("issueTitle", issue.title);
		json.addProperty("issueCover", issue.cover);
		json.addProperty("nbArticles", nbArticles);
		return json;
	}

	/***********************/
	/****** FUNCTIONS ******/
	/***********************/
	private Article article(Integer id)
	{
		for (Article article : content.articles)
			if (id != null && article.id == id)
				return article;
		return null;
	}

	private User userWithEmail(String email)
	{
		for (User user : content.users)
			if (user.email.equalsIgnoreCase(email))
				return user;
		return null;
	}

	/** At least 8 characters, of at least three kinds among lower case, upper case, digits and others. */
	private static boolean isStrong(String password)
	{
		if (password == null || password.length() < 8)
			return false;
		boolean[] kinds = new boolean[4];
		for (char c : password.toCharArray())
			kinds[Character.isLowerCase(c) ? 0 : Character.isUpperCase(c) ? 1 : Character.isDigit(c) ? 2 : 3] = true;
		int count = 0;
		for (boolean kind : kinds)
			if (kind)
				count++;
		return count >= 3;
	}

	private static boolean contains(JsonArray array, String value)
	{
		for (JsonElement element : array)
			if (element.getAsString().equals(value))
				return true;
		return false;
	}

	private static String string(JsonObject json, String key)
	{
		JsonElement element = json.get(key);
		return element == null || element.isJsonNull() ? null : element.getAsString();
	}

	private static Integer integer(JsonObject json, String key)
	{
		String value = string(json, key);
		return value == null ? null : Integer.valueOf(value);
	}

	private static JsonArray array(JsonObject json, String key)
	{
		JsonElement element = json.get(key);
		return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
	}

	private static JsonObject flag(String key)
	{
		return flag(key, "1");
	}

	private static JsonObject flag(String key, String value)
	{
		JsonObject json = new JsonObject();
		json.addProperty(key, value);
		return json;
	}
}
