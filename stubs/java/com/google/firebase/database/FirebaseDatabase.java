/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry here). The
 * database tree is the JSON file named by the system property "firebase.database.file".
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
