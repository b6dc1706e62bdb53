package com.galnero.smashhit;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a URL and parses its body as a JSON object.
 */
public class JSONParser {

    public JSONObject getJSONFromUrl(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
