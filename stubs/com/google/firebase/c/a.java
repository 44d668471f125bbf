// Stand-in for the Firebase component runtime's Provider (com.google.firebase.c.a), written from
// the calls in com/google/firebase/components/j.java.
package com.google.firebase.c;

public interface a<T>
{
  /**
   * Returns the provided instance.
   */
  T a();
}
