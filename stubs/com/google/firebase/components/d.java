// Stand-in for the Firebase component runtime's ComponentRegistrar (com.google.firebase.components.d),
// written from the calls in j.java.
package com.google.firebase.components;

import java.util.List;

public interface d
{
  List<a<?>> getComponents();
}
