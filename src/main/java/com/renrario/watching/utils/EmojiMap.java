/*
 * Builds a table, once and on first use of the class, from emoji text keys to png names read from
 * the emoji.json asset. getEmojiPng then looks keys up in it. Loading relies on
 * TTYCApplication.getInstance() returning the application when the class is first used.
 */
package com.renrario.watching.utils;

import android.text.TextUtils;

import com.renrario.watching.TTYCApplication;
import com.renrario.watching.model.Emoji;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class EmojiMap {

    private static Map<String, String> emojiTable = new HashMap<>();

    static {
        loadEmojis();
    }
    public static class EmojiWrapper implements Serializable {
        public List<Emoji> emojis;
    }

    private static void loadEmojis() {
        try {
            InputStream in = TTYCApplication.getInstance().getAssets().open("emoji.json");
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            // Lines are joined without separators, which is enough for JSON.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            String jsonString = sb.toString();
            EmojiWrapper wrapper = JsonUtils.gson.fromJson(jsonString, EmojiWrapper.class);
            if (wrapper != null && CollectionUtils.isNotEmpty(wrapper.emojis)) {
                for (Emoji emoji : wrapper.emojis) {
                    // The chs key is always mapped, and the cht key is added only when it differs
                    // from chs ignoring case.
                    emojiTable.put(emoji.chs, emoji.png);
                    if (emoji != null && emoji.cht != null &&
                            !emoji.cht.equalsIgnoreCase(emoji.chs)) {
                        emojiTable.put(emoji.cht, emoji.png);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getEmojiPng(String key) {
        // A null, empty or unknown key gives null.
        if (!TextUtils.isEmpty(key) && emojiTable.containsKey(key)) {
            return emojiTable.get(key);
        }
        return null;
    }
}
