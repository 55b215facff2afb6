package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in API server: login with a seed user, a 401 without token, one list page, one search. */
public class StubServerTest {

    private StubServer server;
    private final HttpClient client = HttpClient.newHttpClient();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private HttpResponse<String> call(String method, String path, String token, String form) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(server.baseUrl() + path)).header("Accept", "application/json");
        if (token != null) b.header("Authorization", "Bearer " + token);
        if (form != null) b.header("Content-Type", "application/x-www-form-urlencoded");
        b.method(method, form == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(form));
        return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void loginListAndSearch() throws Exception {
        assertEquals(422, call("POST", "api/v3/login", null, "email=family%40example.com&password=family123&profile_id=31&pin=1111").statusCode());
        HttpResponse<String> login = call("POST", "api/v3/login", null, "email=family%40example.com&password=family123&profile_id=31&pin=4321");
        assertEquals(200, login.statusCode());
        JsonObject session = JsonParser.parseString(login.body()).getAsJsonObject();
        String token = session.get("token").getAsString();
        assertEquals(31, session.getAsJsonObject("profile").get("id").getAsLong());

        assertEquals(401, call("GET", "api/v3/music/content?page=1", null, null).statusCode());
        assertEquals(401, call("GET", "api/v3/music/content?page=1", "not-a-token", null).statusCode());

        HttpResponse<String> page = call("GET", "api/v3/music/content?page=2&per_page=3&sort=alpha", token, null);
        assertEquals(200, page.statusCode());
        JsonObject body = JsonParser.parseString(page.body()).getAsJsonObject();
        JsonArray data = body.getAsJsonArray("data");
        JsonObject pagination = body.getAsJsonObject("meta").getAsJsonObject("pagination");
        assertEquals(3, data.size());
        assertEquals(2, pagination.get("current_page").getAsInt());
        assertEquals(3, pagination.get("total_pages").getAsInt());
        String previous = "";
        for (int i = 0; i < data.size(); i++) {
            String title = data.get(i).getAsJsonObject().get("title").getAsString();
            assertTrue(previous.compareToIgnoreCase(title) <= 0);
            previous = title;
        }

        HttpResponse<String> search = call("POST", "api/v3/music/search", token, "q=STONE&limit=5");
        assertEquals(200, search.statusCode());
        JsonObject found = JsonParser.parseString(search.body()).getAsJsonObject();
        JsonArray artists = found.getAsJsonArray("artists");
        assertEquals(1, artists.size());
        assertEquals("Maya Stone", artists.get(0).getAsJsonObject().get("title").getAsString());
        for (String group : new String[] {"collections", "content", "playlists"}) {
            for (int i = 0; i < found.getAsJsonArray(group).size(); i++) {
                assertTrue(found.getAsJsonArray(group).get(i).getAsJsonObject().get("title").getAsString().toLowerCase().contains("stone"));
            }
        }
        assertEquals(0, found.getAsJsonArray("playlists").size());
    }
}
