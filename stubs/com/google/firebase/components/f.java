// Stand-in for the Firebase component runtime's abstract container (com.google.firebase.components.f),
// written from the calls in j.java: get is answered through the provider that b(Class) returns.
package com.google.firebase.components;

public abstract class f
  implements b
{
  @Override
  public <T> T a(Class<T> anInterface)
  {
    com.google.firebase.c.a<T> provider = b(anInterface);
    if (provider == null)
      return null;
    return provider.a();
  }
}
