// Local stand-in for Firebase Realtime Database: not the real library. Receives the data at a
// location or query.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
