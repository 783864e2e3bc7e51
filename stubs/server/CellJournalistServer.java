// Stand-in for the CellJournalist upload service (https://api.celljournalist.com/Media/VendorUpload/), where a viewer's
// photo goes to the home station: it checks the multipart upload for the vendor, partition and channel, a description
// and a picture, keeps it and thanks the sender; anything else is not found.
package server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CellJournalistServer implements FeedServer.Service {
    /** One upload as kept: its form fields and the bytes of its picture. */
    public record Upload(Map<String, String> fields, byte[] picture) {}

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final List<Upload> mUploads = new ArrayList<Upload>();

    public synchronized List<Upload> uploads() {
        return new ArrayList<Upload>(mUploads);
    }

    @Override
    public String answer(FeedServer.Request request) {
        Map<String, String> parts = parts(request.body());
        String picture = parts.remove("datafile");
        if (!"POST".equals(request.method()) || !request.path().equals("/Media/VendorUpload/") || picture == null
                || picture.isEmpty() || !parts.getOrDefault("channelId", "").matches("\\d+")) {
            return null;
        }
        for (String field : new String[] {"vendorId", "partitionId", "description"}) {
            if (parts.getOrDefault(field, "").isEmpty()) {
                return null;
            }
        }
        parts.replaceAll((k, v) -> new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        synchronized (this) {
            mUploads.add(new Upload(parts, picture.getBytes(StandardCharsets.ISO_8859_1)));
        }
        return "<html><body><p>Thank you for your submission!</p></body></html>";
    }

    /** @return the parts of a multipart/form-data body by name, each as its bytes in ISO-8859-1 */
    static Map<String, String> parts(byte[] body) {
        Map<String, String> parts = new HashMap<String, String>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("--") || !text.contains("\r\n")) {
            return parts;
        }
        for (String part : text.split(Pattern.quote("\r\n" + text.substring(0, text.indexOf("\r\n"))))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                parts.put(name.group(1), part.substring(head + 4));
            }
        }
        return parts;
    }
}
