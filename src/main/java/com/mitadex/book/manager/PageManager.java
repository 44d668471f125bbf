/*
 * Lazily created singleton that parses the pages.json asset once, when it is built. Each top-level
 * key of the JSON object becomes a Book titled with that key, holding one Page per array element
 * built from the element's rawId and lock fields. Every Page is also indexed by rawId for
 * getEntry.
 */
package com.mitadex.book.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.book.AppEx;
import com.mitadex.book.model.Book;
import com.mitadex.book.model.Page;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageManager
{
  private static final String TAG = "PageManager";
  private static PageManager instance = null;
  private List<Book> categories = new ArrayList();
  private Map<String, Page> entriesById = new HashMap();
  /**
   * Field initializers run before the constructor body, so the context is set before reset parses
   * the asset; this needs AppEx.onCreate to have assigned the instance.
   */
  private Context context = AppEx.getInstance().getApplicationContext();

  private PageManager()
  {
    reset();
  }

  public static PageManager getInstance()
  {
    if (instance == null)
      instance = new PageManager();
    return instance;
  }

  private void parsePageFile()
  {
    Log.d(TAG, "parsePageFile: start");
    String json = readPagesJson();
    if (TextUtils.isEmpty(json))
      return;
    try
    {
      JSONObject root = new JSONObject(json);
      Iterator<String> tagIterator = root.keys();
      while (tagIterator.hasNext())
      {
        String tagName = tagIterator.next();
        Log.d(TAG, "parsePageFile tagName:" + tagName);
        Book book = new Book(tagName, tagName);
        JSONArray pageArray = root.getJSONArray(tagName);
        List<Page> pages = new ArrayList();
        for (int i = 0; i < pageArray.length(); i++)
        {
          // Each array element must be a JSON object with a string rawId and a boolean lock, or a
          // JSONException ends parsing.
          JSONObject pageObject = (JSONObject)pageArray.get(i);
          String rawId = pageObject.getString("rawId");
          boolean locked = pageObject.getBoolean("lock");
          Page page = new Page(rawId, tagName, locked);
          pages.add(page);
          // A rawId that repeats, within one tag or across tags, keeps only the last Page here,
          // while each Page stays in its own Book.
          this.entriesById.put(rawId, page);
        }
        book.setPages(pages);
        this.categories.add(book);
      }
    }
    catch (JSONException jsonException)
    {
      // Books completed before the bad entry remain in categories; the Book being built is dropped
      // because it is added only after its loop ends.
      jsonException.printStackTrace();
    }
    Log.d(TAG, "parsePageFile: end");
  }

  public List<Book> getCategories()
  {
    // Returns the internal list itself, which reset clears and refills in place.
    return this.categories;
  }

  public Page getEntry(String rawId)
  {
    // Null for a rawId that no page in the file uses.
    return this.entriesById.get(rawId);
  }

  public String readPagesJson()
  {
    try
    {
      InputStream stream = this.context.getAssets().open("pages.json");
      byte[] buffer = new byte[stream.available()];
      stream.read(buffer);
      stream.close();
      // Decoded as UTF-8. On IOException null comes back and parsePageFile stops at its isEmpty
      // check.
      return new String(buffer, "UTF-8");
    }
    catch (IOException ioException)
    {
      ioException.printStackTrace();
    }
    return null;
  }

  private void reset()
  {
    if (this.categories != null)
      this.categories.clear();
    if (this.entriesById != null)
      this.entriesById.clear();
    // Both collections are cleared first, so a repeated reset doesn't append duplicates.
    parsePageFile();
  }
}
