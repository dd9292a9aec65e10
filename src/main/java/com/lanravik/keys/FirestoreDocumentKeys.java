package com.lanravik.keys;

/*
 * This class is used to store the keys that are used to access FireStore Document
 */
public final class FirestoreDocumentKeys {
    /**
     * Constants only; the private constructor blocks instantiation.
     */
    private FirestoreDocumentKeys() {}
    /**
     * Field name inside a document, unlike the path keys in DatabaseKeys.
     */
    public static final String CODE_VERSION_PROPERTY = "code_version";
}
