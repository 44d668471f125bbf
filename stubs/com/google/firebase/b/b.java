// Stand-in for the Firebase component runtime's EventHandler (com.google.firebase.b.b), written
// from the calls in com/google/firebase/components/l.java.
package com.google.firebase.b;

public interface b<T>
{
  void a(a<T> event);
}
