// Stand-in for the Firebase component runtime's Dependency (com.google.firebase.components.e),
// written from the calls in j.java.
package com.google.firebase.components;

public final class e
{
  private final Class<?> anInterface;
  private final boolean required;

  public e(Class<?> anInterface, boolean required)
  {
    this.anInterface = anInterface;
    this.required = required;
  }

  /**
   * The type depended on.
   */
  public final Class<?> a()
  {
    return this.anInterface;
  }

  /**
   * Whether some component must provide it.
   */
  public final boolean b()
  {
    return this.required;
  }

  @Override
  public final String toString()
  {
    return "Dependency{" + this.anInterface + (this.required ? ", required}" : ", optional}");
  }
}
