// Stand-in for the Firebase component runtime's lazy provider (com.google.firebase.components.n),
// written from the calls in j.java: the factory runs once, on the first request.
package com.google.firebase.components;

final class n<T>
  implements com.google.firebase.c.a<T>
{
  private static final Object a_3 = new Object();
  private volatile Object b_3 = a_3;
  private final c<T> c_3;
  private final b d_3;

  n(c<T> factory, b container)
  {
    this.c_3 = factory;
    this.d_3 = container;
  }

  @Override
  public final T a()
  {
    Object instance = this.b_3;
    if (instance == a_3)
    {
      synchronized (this)
      {
        instance = this.b_3;
        if (instance == a_3)
        {
          instance = this.c_3.a(this.d_3);
          this.b_3 = instance;
        }
      }
    }
    return (T)instance;
  }
}
