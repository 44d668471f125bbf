// Stand-in for the Firebase component runtime's MissingDependencyException, written from its use
// in j.java (thrown from j's constructor, so unchecked).
package com.google.firebase.components;

public class MissingDependencyException extends RuntimeException
{
  public MissingDependencyException(String message)
  {
    super(message);
  }
}
