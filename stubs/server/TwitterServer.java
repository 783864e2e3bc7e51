// Stand-in for Twitter's REST API (https://api.twitter.com), a sign-in service: it hands out OAuth request and access
// tokens, and takes statuses/update and statuses/update_with_media (twitter4j's media upload with a status), keeping
// each status with its picture and answering with the posted status. Anything else is not found.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TwitterServer implements FeedServer.Service {
    /** One posted status, with the bytes of its picture or null. */
    public record Tweet(long id, String status, byte[] media) {}

    private final List<Tweet> mTweets = new ArrayList<Tweet>();
    private long mNext = 1;

    public synchronized List<Tweet> tweets() {
        return new ArrayList<Tweet>(mTweets);
    }

    /**
     * Unlike Twitter, which refuses requests without a valid OAuth signature, this stub never
     * checks signatures or tokens, and any nonempty oauth_verifier earns an access token.
     */
    @Override
    public synchronized String answer(FeedServer.Request request) {
        String path = request.path().replaceAll("\\?.*", "");
        boolean multipart = path.endsWith("_with_media.json");
        Map<String, String> form = multipart ? CellJournalistServer.parts(request.body())
                : form(new String(request.body(), StandardCharsets.ISO_8859_1));
        long id = mNext++;
        if (!"POST".equals(request.method())) {
            return null;
        } else if (path.equals("/oauth/request_token")) {
            return "oauth_token=request-" + id + "&oauth_token_secret=request-secret-" + id
                    + "&oauth_callback_confirmed=true";
        } else if (path.equals("/oauth/access_token") && !form.getOrDefault("oauth_verifier", "").isEmpty()) {
            return "oauth_token=" + id + "-access&oauth_token_secret=access-secret-" + id + "&user_id=" + id
                    + "&screen_name=viewer" + id;
        } else if (!path.matches("/1\\.1/statuses/update(_with_media)?\\.json") || form.get("status") == null) {
            return null;
        }
        String status = multipart ? new String(form.get("status").getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8) : form.get("status");
        String media = form.get("media[]");
        mTweets.add(new Tweet(id, status, media != null ? media.getBytes(StandardCharsets.ISO_8859_1) : null));
        SimpleDateFormat date = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder text = new StringBuilder();
        for (char c : status.toCharArray()) {
            text.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : "" + c);
        }
        // The reply always names user 1, screen name viewer, whoever posted, while Twitter returns
        // the authenticating user.
        return "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"created_at\":\"" + date.format(new Date())
                + "\",\"text\":\"" + text + "\",\"user\":{\"id\":1,\"id_str\":\"1\",\"screen_name\":\"viewer\"}}";
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            String[] nv = pair.split("=", 2);
            form.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(nv.length > 1 ? nv[1] : "", StandardCharsets.UTF_8));
        }
        return form;
    }
}
