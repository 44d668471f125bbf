package com.mitadex.book.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.book.AppEx;
import com.mitadex.book.model.DownloadItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextureManager {
    private static TextureManager instance;
    private static final String TAG = "TextureManager";

    /**
     * Nothing in this class reads or writes textureCache.
     */
    private HashMap<String, DownloadItem> textureCache = new HashMap<String, DownloadItem>();
    /**
     * Keyed by the exact asset file name, extension included.
     */
    private HashMap<String, DownloadItem> localTextures = new HashMap<String, DownloadItem>();
    private List<DownloadItem> textureList = new ArrayList<DownloadItem>();

    private Context appContext;

    /**
     * Creates the instance on first call, which needs AppEx already initialised to supply the
     * context.
     */
    public static TextureManager getInstance() {
        if (instance == null) {
            instance = new TextureManager();
        }
        return instance;
    }

    private TextureManager() {
        this.appContext = AppEx.getInstance().getApplicationContext();

        initialize();
    }

    private void loadLocalTextures() {
        try {
            String[] assets = appContext.getAssets().list("textures");
            if (assets != null && assets.length > 0) {
                // Existing entries are cleared only when the new listing is non-empty. An empty or
                // failed listing leaves the old catalogue in place.
                if (localTextures.size() > 0) {
                    localTextures.clear();
                    textureList.clear();
                }
                for (int i = 0; i < assets.length; i++) {
                    Log.d(TAG, "loadLocalTextures: item :" + assets[i]);
                    DownloadItem item = new DownloadItem(assets[i]);
                    item.setDownloaded(true);
                    localTextures.put(assets[i], item);
                    textureList.add(item);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 默认加载本地的textures
    public String getTextureUrl(String textureName){
        // Returns null for a name not found among the bundled textures.
        if (localTextures != null && localTextures.containsKey(textureName)) {
            return "file:///android_asset/textures/" + textureName;
        }
        return null;
    }

    private void initialize() {
        loadLocalTextures();
    }


    public List<DownloadItem> getTextureList() {
        // Returns the internal list itself, so changes made by callers alter the catalogue.
        return textureList;
    }

    public DownloadItem getTexture(String textureSlug) {
        if (TextUtils.isEmpty(textureSlug)) {
            return null;
        }
        return localTextures.get(textureSlug);
    }
}
