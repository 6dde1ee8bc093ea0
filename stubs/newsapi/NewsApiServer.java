/*
 * Stand-in for the news API server that BaseService.BASE_URL names, which does not exist here. It
 * answers the requests of CategoryService, ArticlesService, ArticleService and TopicsService from
 * a data file, computing each answer from the request, and answers /images/... with a generated
 * PNG so that the app's images load. It listens on loopback only; the app reaches it through the
 * JVM's http proxy settings, which point BASE_URL's host at this port.
 * Usage: java -cp gson.jar stubs/newsapi/NewsApiServer.java DATA_FILE PORT
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class NewsApiServer {
    /** The date format that DateTimeUtil in the app reads, always UTC. */
    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    static final int DEFAULT_PAGE_SIZE = 20;

    final Gson gson = new Gson();
    final JsonObject data;
    final Map<Integer, JsonObject> channels = new HashMap<>();
    final Map<Integer, JsonObject> topics = new HashMap<>();
    /** Sub-category id to its top-level category id. */
    final Map<Integer, Integer> parentCategory = new HashMap<>();
    /** Newest first: articles are stored with their age in minutes, so dates stay recent. */
    final List<JsonObject> articles = new ArrayList<>();
    final Instant started = Instant.now();

    NewsApiServer(JsonObject data) {
        this.data = data;
        for (JsonElement c : data.getAsJsonArray("Channels")) channels.put(id(c), c.getAsJsonObject());
        for (JsonElement t : data.getAsJsonArray("Topics")) topics.put(t.getAsJsonObject().get("TopicId").getAsInt(), t.getAsJsonObject());
        for (JsonElement c : data.getAsJsonArray("Categories")) {
            for (JsonElement sub : c.getAsJsonObject().getAsJsonArray("SubCategories")) parentCategory.put(id(sub), id(c));
        }
        for (JsonElement a : data.getAsJsonArray("Articles")) articles.add(a.getAsJsonObject());
        articles.sort(Comparator.comparingInt((JsonObject a) -> a.get("AgeMinutes").getAsInt()).thenComparing(a -> -id(a)));
    }

    public static void main(String[] args) throws IOException {
        NewsApiServer api = new NewsApiServer(JsonParser.parseString(Files.readString(Path.of(args[0]))).getAsJsonObject());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[1])), 0);
        server.createContext("/", api::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("News API stand-in listening on 127.0.0.1:" + args[1]);
    }

    static int id(JsonElement e) {
        return e.getAsJsonObject().get("Id").getAsInt();
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            // Through the proxy the request line holds the absolute URI; only its path routes.
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", png(path));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object answer = route(path, query, body);
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"error_description\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", ("{\"error_description\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    Object route(String path, Map<String, String> query, String body) {
        if (path.equals("/api/channel/cats")) return categories();
        if (path.equals("/api/article/headlines") || path.equals("/api/article/articlesbytopic")
                || path.equals("/api/article/articlesbycat")) {
            return headlines(JsonParser.parseString(body.isEmpty() ? "{}" : body).getAsJsonObject(), categoryIds(query.get("categoryIds")));
        }
        if (path.startsWith("/api/article/details/")) return details(path.substring("/api/article/details/".length()));
        if (path.startsWith("/api/article/increaseviews/")) return increaseViews(path.substring("/api/article/increaseviews/".length()));
        if (path.equals("/api/article/topics")) {
            return topicsOfCategory(Integer.parseInt(query.get("categoryId")), pageSize(query.get("pageSize")));
        }
        return null;
    }

    /** The category tree and the flat channel list, which the app links by sub-category ids. */
    JsonObject categories() {
        JsonObject response = new JsonObject();
        response.addProperty("TimeStamp", UTC.format(started));
        response.add("Categories", data.get("Categories"));
        response.add("Channels", data.get("Channels"));
        return response;
    }

    /**
     * Filters of ArticlesService (categories, channels, topics, keyword, breaking, video, top
     * stories), newest first or, for top stories, most viewed first; then the page after
     * olderThanId in that order, or the articles newer than newerThanId.
     */
    List<JsonObject> headlines(JsonObject request, Set<Integer> categoryIds) {
        Set<Integer> channelIds = intSet(request.get("channels"));
        Set<Integer> topicIds = intSet(request.get("TopicIds"));
        String keyword = request.has("keyword") ? request.get("keyword").getAsString().toLowerCase() : null;
        boolean breakingOnly = request.has("breakingNewsOnly") && request.get("breakingNewsOnly").getAsBoolean();
        boolean videoOnly = request.has("mediaType") && request.get("mediaType").getAsInt() == 3;
        boolean topStories = request.has("orderBy") && request.get("orderBy").getAsString().equals("1");
        Instant since = request.has("pubDate") ? Instant.from(UTC.parse(request.get("pubDate").getAsString())) : null;

        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : articles) {
            if (categoryIds != null && !inCategories(a, categoryIds)) continue;
            if (channelIds != null && !channelIds.contains(a.get("ChannelId").getAsInt())) continue;
            if (topicIds != null && intSet(a.get("Topics")).stream().noneMatch(topicIds::contains)) continue;
            if (keyword != null && !(text(a, "Title") + " " + text(a, "Summary") + " " + text(a, "Text")).toLowerCase().contains(keyword)) continue;
            if (breakingOnly && !(a.has("IsBreakingNews") && a.get("IsBreakingNews").getAsBoolean())) continue;
            if (videoOnly && !a.has("VideoUrl")) continue;
            if (topStories && since != null && pubDate(a).isBefore(since)) continue;
            if (request.has("newerThanId") && id(a) <= request.get("newerThanId").getAsLong()) continue;
            found.add(a);
        }
        if (topStories) found.sort(Comparator.comparingInt((JsonObject a) -> -a.get("ViewCount").getAsInt()));
        if (request.has("olderThanId")) {
            int olderThan = request.get("olderThanId").getAsInt();
            int index = 0;
            while (index < found.size() && id(found.get(index)) != olderThan) index++;
            found = found.subList(Math.min(index + 1, found.size()), found.size());
        }
        int size = request.has("pageSize") ? request.get("pageSize").getAsInt() : DEFAULT_PAGE_SIZE;
        return found.stream().limit(size).map(this::toArticle).collect(Collectors.toList());
    }

    /** The categoryIds of an articlesbycat query, or null for the other article lists. */
    static Set<Integer> categoryIds(String categoryIds) {
        if (categoryIds == null) return null;
        Set<Integer> wanted = new HashSet<>();
        for (String id : categoryIds.split(",")) if (!id.isBlank()) wanted.add(Integer.parseInt(id.trim()));
        return wanted;
    }

    boolean inCategories(JsonObject article, Set<Integer> categoryIds) {
        JsonObject channel = channels.get(article.get("ChannelId").getAsInt());
        for (JsonElement sub : channel.getAsJsonArray("Categories")) {
            if (categoryIds.contains(id(sub)) || categoryIds.contains(parentCategory.get(id(sub)))) return true;
        }
        return false;
    }

    JsonObject details(String id) {
        JsonObject article = find(id);
        return article == null ? null : toDetails(article);
    }

    synchronized JsonObject increaseViews(String id) {
        JsonObject article = find(id);
        if (article == null) return null;
        article.addProperty("ViewCount", article.get("ViewCount").getAsInt() + 1);
        return toDetails(article);
    }

    /** The topics of the category's articles, the most used first. */
    List<JsonObject> topicsOfCategory(int categoryId, int pageSize) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (JsonObject a : articles) {
            if (!inCategories(a, Set.of(categoryId))) continue;
            for (int topicId : intSet(a.get("Topics"))) counts.merge(topicId, 1, Integer::sum);
        }
        return counts.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed())
                .limit(pageSize).map(e -> topics.get(e.getKey())).collect(Collectors.toList());
    }

    JsonObject find(String id) {
        for (JsonObject a : articles) if (String.valueOf(id(a)).equals(id)) return a;
        return null;
    }

    /** The whole article, with its text and extra media. */
    JsonObject toDetails(JsonObject stored) {
        JsonObject article = toArticle(stored);
        if (stored.has("Text")) article.add("Text", stored.get("Text"));
        if (stored.has("ExtraMedia")) article.add("ExtraMedia", stored.get("ExtraMedia"));
        return article;
    }

    /**
     * The article as a list shows it: string id, publisher, topics and a date from its age; the
     * text and extra media come only with the details.
     */
    JsonObject toArticle(JsonObject stored) {
        JsonObject article = stored.deepCopy();
        JsonObject channel = channels.get(stored.get("ChannelId").getAsInt());
        article.remove("Id");
        article.remove("AgeMinutes");
        article.remove("Text");
        article.remove("ExtraMedia");
        article.addProperty("IdStr", String.valueOf(id(stored)));
        article.addProperty("PubDate", UTC.format(pubDate(stored)));
        article.addProperty("PublisherName", channel.get("Name").getAsString());
        article.addProperty("PublisherImgUrl", channel.get("ImageUrl").getAsString());
        article.addProperty("HasText", stored.has("Text"));
        JsonArray articleTopics = new JsonArray();
        for (int topicId : intSet(stored.get("Topics"))) articleTopics.add(topics.get(topicId));
        article.add("Topics", articleTopics);
        return article;
    }

    Instant pubDate(JsonObject article) {
        return started.minusSeconds(60L * article.get("AgeMinutes").getAsInt());
    }

    static String text(JsonObject a, String field) {
        return a.has(field) ? a.get(field).getAsString() : "";
    }

    static Set<Integer> intSet(JsonElement array) {
        if (array == null || !array.isJsonArray()) return null;
        Set<Integer> values = new LinkedHashSet<>();
        for (JsonElement e : array.getAsJsonArray()) values.add(e.getAsInt());
        return values;
    }

    static int pageSize(String value) {
        return value == null ? DEFAULT_PAGE_SIZE : Integer.parseInt(value);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A small solid image whose colour follows from its path, so each image looks different. */
    static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
