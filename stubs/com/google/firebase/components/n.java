// Stand-in for the Firebase component runtime's lazy provider (com.google.firebase.components.n),
// written from the calls in j.java: the factory runs once, on the first request.
package com.google.firebase.components;

final class n<T>
  implements com.google.firebase.c.a<T>
{
  private static final Object UNINITIALIZED = new Object();
  private volatile Object instance = UNINITIALIZED;
  private final c<T> factory;
  private final b container;

  n(c<T> factory, b container)
  {
    this.factory = factory;
    this.container = container;
  }

  @Override
  public final T a()
  {
    Object instance = this.instance;
    if (instance == UNINITIALIZED)
    {
      synchronized (this)
      {
        instance = this.instance;
        if (instance == UNINITIALIZED)
        {
          instance = this.factory.a(this.container);
          this.instance = instance;
        }
      }
    }
    return (T)instance;
  }
}
