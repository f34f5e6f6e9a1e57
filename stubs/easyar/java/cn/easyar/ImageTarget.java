/*
 * Plain stand-in for the EasyAR engine (not served here): an image target. setupAll reads a target
 * file for real: a JSON object whose "images" list gives each image's name, uid and meta.
 */
package cn.easyar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class ImageTarget extends Target {

    private ImageTarget(String name, String uid, String meta) {
        super(name, uid, meta);
    }

    /**
     * The targets the file at path describes; none when it cannot be read. The storage type says
     * where path lies; this stand-in reads it as a file path.
     */
    public static ArrayList<ImageTarget> setupAll(String path, int storageType) {
        ArrayList<ImageTarget> targets = new ArrayList<>();
        try {
            JSONArray images = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                    .getJSONArray("images");
            for (int i = 0; i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                targets.add(new ImageTarget(image.optString("name"), image.optString("uid"), image.optString("meta")));
            }
        } catch (IOException | JSONException e) {
            targets.clear();
        }
        return targets;
    }
}
