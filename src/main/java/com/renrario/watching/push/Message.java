/*
 * Push message model, Serializable, with a Gson deserializer that builds it according to the
 * numeric "type" member. SYSTEM_MESSAGE maps every field, and any other type yields a message with
 * only its title set.
 */
package com.renrario.watching.push;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Message implements Serializable{
    public String channel;
    public String type;
    public String title;
    public String content;
    public String target;
    public long id;

    public static final int SYSTEM_MESSAGE = 31;

    public static class MessageDeserializer implements JsonDeserializer<Message> {
        @Override
        public Message deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonObject messageObject = jsonElement.getAsJsonObject();
            // "type" must be present and numeric; if it is missing, get returns null and this call
            // throws.
            int msgType = messageObject.get("type").getAsInt();

            Message message;
            switch (msgType) {
                case SYSTEM_MESSAGE:
                    // A plain Gson maps the fields; the context would dispatch back to this
                    // deserializer.
                    message = new Gson().fromJson(jsonElement, Message.class);
                    break;
                // For every other type only "title" is read, and it must be present. channel,
                // type, content and target stay null and id stays 0.
                default:
                    message = new Message();
                    message.title = messageObject.get("title").getAsString();
                    break;
            }
            return message;
        }
    }
}
