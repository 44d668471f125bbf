/*
 * Application class that installs MultiDex during attachBaseContext and keeps itself in a static
 * instance. On create it stores a hash derived from the package name, starts ColorService and
 * builds the PageManager singleton. PageManager reads AppEx.getInstance() while it is being built,
 * so instance must be assigned before that call.
 */
package com.mitadex.book;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.mitadex.book.manager.PageManager;
import com.mitadex.book.service.ColorService;

public class AppEx extends MultiDexApplication
{
  private static final String TAG = AppEx.class.getSimpleName();
  private static AppEx instance;
  private static String packageHash = null;

  public static AppEx getInstance()
  {
    return instance;
  }

  @Override
  protected void attachBaseContext(Context context)
  {
    super.attachBaseContext(context);
    MultiDex.install(this);
  }

  public String getPackageHash()
  {
    return packageHash;
  }

  // Hash of the package name without its first ten characters, suffixed with "_jc".
  public void initPackageHash(Context context)
  {
    // Throws StringIndexOutOfBoundsException for a package name shorter than ten characters. The
    // int hash is stored as its decimal string.
    packageHash = String.valueOf(context.getPackageName().substring(10).concat("_jc").hashCode());
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    instance = this;
    initPackageHash(getApplicationContext());
    ColorService.start(getApplicationContext());
    PageManager.getInstance();
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
    Log.d(TAG, "onLowMemory: ");
  }
}
