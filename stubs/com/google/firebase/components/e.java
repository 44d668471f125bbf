// Stand-in for the Firebase component runtime's Dependency (com.google.firebase.components.e),
// written from the calls in j.java.
package com.google.firebase.components;

public final class e
{
  private final Class<?> a_3;
  private final boolean b_3;

  public e(Class<?> anInterface, boolean required)
  {
    this.a_3 = anInterface;
    this.b_3 = required;
  }

  /**
   * The type depended on.
   */
  public final Class<?> a()
  {
    return this.a_3;
  }

  /**
   * Whether some component must provide it.
   */
  public final boolean b()
  {
    return this.b_3;
  }

  @Override
  public final String toString()
  {
    return "Dependency{" + this.a_3 + (this.b_3 ? ", required}" : ", optional}");
  }
}
