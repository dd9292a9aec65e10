// Stand-in for the Firebase Realtime Database's DatabaseReference.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /**
     * A slash-separated path stays one key here, where Firebase splits it into nested levels.
     */
    public DatabaseReference child(String pathString) {
        String[] childPath = Arrays.copyOf(path, path.length + 1);
        childPath[path.length] = pathString;
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }

    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object child = node.get(path[i]);
                if (!(child instanceof Map)) {
                    child = new LinkedHashMap<String, Object>();
                    node.put(path[i], child);
                }
                node = (Map<String, Object>) child;
            }
            // A null value is stored as a key holding null, where Firebase deletes the node.
            node.put(path[path.length - 1], value instanceof Map ? new LinkedHashMap<>((Map<String, Object>) value) : value);
        }
        return Tasks.forResult(null);
    }

    @SuppressWarnings("unchecked")
    public Task<DataSnapshot> get() {
        synchronized (database) {
            Object node = database.root;
            for (int i = 0; i < path.length && node instanceof Map; i++) {
                node = ((Map<String, Object>) node).get(path[i]);
            }
            return Tasks.forResult(new DataSnapshot(node instanceof Map ? new LinkedHashMap<>((Map<String, Object>) node) : node));
        }
    }
}
