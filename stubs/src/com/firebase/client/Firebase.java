// Stand-in for the Firebase client (Firebase): one in-memory tree per process, addressed by the URL's path; listeners told on the main looper.
package com.firebase.client;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/** Any thread may write: new Firebase("http://any/users/1/trips/...").setValue(map). */
public class Firebase {
    static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final Map<String, Object> ROOT = new LinkedHashMap<>();
    private static final List<Firebase> WATCHERS = new ArrayList<>();

    private final List<String> path;
    private ValueEventListener listener;

    /**
     * Only the URL's path is kept, so every host shares one tree, whereas the real client connects
     * to the database at that URL.
     */
    public Firebase(String url) {
        this(Uri.parse(url).getPathSegments());
    }

    private Firebase(List<String> path) {
        this.path = path;
    }

    /** Nothing to set up: the tree lives in memory. */
    public static void setAndroidContext(Context context) {
    }

    /** Stores value (a Map, List, primitive or Jackson-mapped object; null removes) and tells the listeners whose value changed. */
    public void setValue(Object value) {
        // Data lives only in this process's memory and is lost when it ends, whereas the real
        // client stores it on the server and syncs it to other clients.
        Object tree = value == null ? null : MAPPER.convertValue(value, Object.class);
        synchronized (ROOT) {
            List<Object> before = new ArrayList<>();
            for (Firebase w : WATCHERS) before.add(read(w.path));
            write(tree);
            for (int i = 0; i < WATCHERS.size(); i++) {
                Object after = read(WATCHERS.get(i).path);
                if (!Objects.equals(before.get(i), after)) WATCHERS.get(i).report(after);
            }
        }
    }

    /** Reports the current value at once, then every change at this path or below it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Firebase watcher = new Firebase(path);
        watcher.listener = listener;
        synchronized (ROOT) {
            WATCHERS.add(watcher);
            watcher.report(read(path));
        }
        return listener;
    }

    /** Stops telling listener of changes at this path. */
    public void removeEventListener(ValueEventListener listener) {
        synchronized (ROOT) {
            WATCHERS.removeIf(w -> w.listener == listener && w.path.equals(path));
        }
    }

    private void report(Object value) {
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    /** A copy of the value at p, or null when there is none. */
    private static Object read(List<String> p) {
        Object node = ROOT;
        for (String s : p) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node == null ? null : MAPPER.convertValue(node, Object.class);
    }

    @SuppressWarnings("unchecked")
    private void write(Object tree) {
        if (path.isEmpty()) {
            ROOT.clear();
            if (tree instanceof Map) ROOT.putAll((Map<String, Object>) tree);
            return;
        }
        Map<String, Object> node = ROOT;
        for (String s : path.subList(0, path.size() - 1)) {
            Object next = node.get(s);
            if (!(next instanceof Map)) {
                if (tree == null) return;
                next = new LinkedHashMap<String, Object>();
                node.put(s, next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (tree == null) node.remove(last);
        else node.put(last, tree);
    }
}
