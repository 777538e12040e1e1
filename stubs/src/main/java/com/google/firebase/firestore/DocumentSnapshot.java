// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore): a copy of one document of the
// in-memory store at one moment. Integers read back as Long and floats as Double, maps as HashMap and lists as
// ArrayList, as the store keeps them. toObject maps the fields onto a class with Gson.
package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(DocumentReference.class, (JsonSerializer<DocumentReference>) (src, t, c) -> new JsonPrimitive(src.getPath()))
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, t, c) -> new JsonPrimitive(src.getTime()))
            .registerTypeAdapter(Date.class, (com.google.gson.JsonDeserializer<Date>) (json, t, c) -> new Date(json.getAsLong()))
            .create();

    private final transient DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() { return data != null; }
    public String getId() { return reference.getId(); }
    public DocumentReference getReference() { return reference; }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() { return data == null ? null : Values.copyMap(data); }

    /** A field by name or dotted path ("a.b"); null when missing. */
    public Object get(String field) {
        Object at = data;
        for (String part : field.split("\\.")) {
            if (!(at instanceof Map)) return null;
            at = ((Map<?, ?>) at).get(part);
        }
        return Values.copy(at);
    }

    public String getString(String field) { return (String) get(field); }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : GSON.fromJson(GSON.toJsonTree(data), valueType);
    }
}
