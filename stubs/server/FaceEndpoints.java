// Stand-in for the liveness check's video uploader on the portal's server: keeps each uploaded
// recording under its business serial number in the data file ("faceVideos").
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

public class FaceEndpoints {

    static void register(PortalServer s) {
        s.on("/video-uploader/upload", form -> upload(s, form));
    }

    /** Query serialNum and videoType, multipart part "File"; replies result "0" or an errorMessage. */
    private static String upload(PortalServer s, Map<String, String> form) throws Exception {
        String serial = form.get("serialNum");
        String file = form.get("File");
        JsonObject reply = new JsonObject();
        if (serial == null || serial.isEmpty()) {
            return error(reply, "serialNum missing");
        }
        if (!"mp4".equals(form.get("videoType"))) {
            return error(reply, "unsupported videoType " + form.get("videoType"));
        }
        if (file == null || file.isEmpty()) {
            return error(reply, "empty video");
        }
        JsonArray videos = s.data().getAsJsonArray("faceVideos");
        if (videos == null) {
            videos = new JsonArray();
            s.data().add("faceVideos", videos);
        }
        byte[] bytes = file.getBytes(StandardCharsets.ISO_8859_1);
        JsonObject video = new JsonObject();
        video.addProperty("serialNum", serial);
        video.addProperty("videoType", "mp4");
        video.addProperty("fileName", form.get("File.filename"));
        video.addProperty("size", bytes.length);
        video.addProperty("content", Base64.getEncoder().encodeToString(bytes));
        videos.add(video);
        s.save();
        reply.addProperty("result", "0");
        return reply.toString();
    }

    private static String error(JsonObject reply, String message) {
        reply.addProperty("result", "1");
        reply.addProperty("errorMessage", message);
        return reply.toString();
    }
}
