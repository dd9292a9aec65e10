// Stand-in for Cloud Firestore (not served by Maven Central): documents kept in memory by path.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();

    /**
     * Needs no FirebaseApp, unlike Firestore, which throws if none is initialized.
     */
    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized void set(String documentPath, Map<String, Object> data) {
        documents.put(documentPath, new HashMap<>(data));
    }

    synchronized List<DocumentSnapshot> documentsIn(String collectionPath) {
        List<DocumentSnapshot> found = new ArrayList<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> document : documents.entrySet()) {
            String documentPath = document.getKey();
            if (documentPath.startsWith(prefix) && documentPath.indexOf('/', prefix.length()) < 0) {
                found.add(new DocumentSnapshot(documentPath.substring(prefix.length()), new HashMap<>(document.getValue())));
            }
        }
        return found;
    }
}
