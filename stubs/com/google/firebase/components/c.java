// Stand-in for the Firebase component runtime's ComponentFactory (com.google.firebase.components.c),
// written from the calls in g.java and j.java.
package com.google.firebase.components;

public interface c<T>
{
  /**
   * Builds the component's instance, taking what it depends on from the container.
   */
  T a(b container);
}
