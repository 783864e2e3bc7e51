// Stand-in for Amazon Cognito Identity and SNS, which can't be had here. Register it for the
// cognito-identity.<region>.amazonaws.com and sns.<region>.amazonaws.com hosts. Cognito (JSON protocol) answers GetId
// with a new identity and GetCredentialsForIdentity with an hour's credentials; SNS (query protocol, XML answers)
// keeps the platform endpoints (one per token) and topic subscriptions it is given. Signatures are not checked.
package server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AwsServer implements FeedServer.Service {
    private static final Pattern IDENTITY = Pattern.compile("\"IdentityId\"\\s*:\\s*\"([^\"]+)\"");

    /** Platform endpoint ARN by device token. */
    public final Map<String, String> mEndpoints = new ConcurrentHashMap<String, String>();
    /** Endpoint ARNs subscribed, by topic ARN. */
    public final Map<String, Set<String>> mSubscriptions = new ConcurrentHashMap<String, Set<String>>();

    @Override
    public String answer(FeedServer.Request request) {
        String body = new String(request.body(), StandardCharsets.UTF_8);
        String region = request.host().split("\\.")[1];
        if (request.host().startsWith("cognito-identity.")) {
            Matcher id = IDENTITY.matcher(body);
            if (body.contains("\"IdentityPoolId\"")) {
                return "{\"IdentityId\":\"" + region + ":" + UUID.randomUUID() + "\"}";
            }
            return !id.find() ? null : "{\"IdentityId\":\"" + id.group(1) + "\",\"Credentials\":{\"AccessKeyId\":"
                    + "\"ASIAFEEDSERVER\",\"SecretKey\":\"secret\",\"SessionToken\":\"session\",\"Expiration\":"
                    + (System.currentTimeMillis() / 1000 + 3600) + "}}";
        }
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            p.put(URLDecoder.decode(pair.replaceAll("=.*", ""), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.replaceAll("^[^=]*=?", ""), StandardCharsets.UTF_8));
        }
        String action = p.get("Action");
        String result;
        if ("CreatePlatformEndpoint".equals(action) && p.get("Token") != null) {
            result = "<EndpointArn>" + mEndpoints.computeIfAbsent(p.get("Token"), t -> p.get("PlatformApplicationArn")
                    .replace(":app/", ":endpoint/") + "/" + UUID.randomUUID()) + "</EndpointArn>";
        } else if ("Subscribe".equals(action) && p.get("TopicArn") != null && p.get("Endpoint") != null) {
            mSubscriptions.computeIfAbsent(p.get("TopicArn"), t -> ConcurrentHashMap.newKeySet()).add(p.get("Endpoint"));
            result = "<SubscriptionArn>" + p.get("TopicArn") + ":" + UUID.randomUUID() + "</SubscriptionArn>";
        } else {
            return null;
        }
        return "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>"
                + result + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID()
                + "</RequestId></ResponseMetadata></" + action + "Response>";
    }
}
