/*
 * Feeds a two-column grid of texture cards, with an extra leading null entry that stands for no
 * texture. Each card loads its thumbnail with Glide and marks itself when its id matches the
 * remembered selection. On tap it waits for the ripple, then tells the TextureSelectListener and
 * writes the new choice to PreferenceStore. The selected id is shared between the adapter and its
 * inner view holders, starting from the saved preference.
 */
package com.mitadex.book.feature.color;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.DownloadItem;
import com.mitadex.book.model.ServerUrls;
import com.mitadex.book.utils.PreferenceStore;
import com.mitadex.book.utils.ScreenUtils;
import com.mitadex.book.utils.TextureManager;

import java.util.ArrayList;
import java.util.List;

public class TextureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "TextureAdapter";
    /**
     * Holds a copy of the given list with null at index 0, so adapter position n maps to input
     * index n - 1.
     */
    private List<DownloadItem> textures = new ArrayList<>();
    private Context appContext;
    private TextureSelectListener listener;
    /**
     * Id of the chosen texture; empty or null means the leading null entry is the selection.
     */
    private String selectedTextureName;

    /**
     * Card height in pixels, computed once in the constructor and applied on every bind.
     */
    private int itemSize;

    public TextureAdapter(Activity activity, List<DownloadItem> textures,
                          TextureSelectListener listener) {
        this.textures.clear();
        this.textures.addAll(textures);
        this.textures.add(0, null);//default
        this.appContext = activity.getApplicationContext();
        this.listener = listener;
        this.selectedTextureName = PreferenceStore.getColorLastTextureId(appContext);
        calculateItemSize(activity);

    }

    private void calculateItemSize(Activity activity) {
        int screenWidth = ScreenUtils.getDisplayWidth(activity);

        int cardMargin = appContext.getResources().getDimensionPixelSize(R.dimen.card_margin);

        // Leaves four card margins of horizontal space and splits the rest between two columns,
        // e.g. a 1080 px screen with a 16 px margin gives (1080 - 64) / 2 = 508.
        itemSize = (screenWidth - cardMargin * 4) / 2;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(
        ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.recycler_item_texture, parent, false);
        return new TextureViewHolder(view);
    }

    @Override public void onBindViewHolder(
        RecyclerView.ViewHolder holder, int position) {
        DownloadItem texture = textures.get(position);
        TextureViewHolder viewHolder = (TextureViewHolder) holder;
        // Only the height is forced here; the width comes from the inflated layout and the grid.
        ViewGroup.LayoutParams lp = viewHolder.thumbnail.getLayoutParams();
        lp.height = itemSize;
        viewHolder.thumbnail.setLayoutParams(lp);
        viewHolder.bind(texture);
    }


    @Override public int getItemCount() {
        Log.d(TAG, "getItemCount: size:" + textures.size());
        return textures == null ? 0 : textures.size();
    }


    /**
     * Non-static so it can read and update the adapter's listener, selectedTextureName and
     * appContext.
     */
    class TextureViewHolder extends RecyclerView.ViewHolder {

        public DownloadItem texture;
        public ImageView thumbnail;
        public ImageView selectedIcon;
        public android.support.v7.widget.CardView cardView;


        public TextureViewHolder(final View itemView) {
            super(itemView);
            cardView = (android.support.v7.widget.CardView) itemView;
            thumbnail = itemView.findViewById(R.id.card_thumbnail);
            selectedIcon = itemView.findViewById(R.id.item_selected_iv);
        }

        public void bind(final DownloadItem item) {
            this.texture = item;
            // Thumbnails bypass Glide's memory cache, and the loading drawable shows until the
            // image arrives.
            RequestOptions options = new RequestOptions().skipMemoryCache(true).fitCenter().placeholder(R.drawable.ic_img_loading);

            if (texture != null) {
                // A non-empty URL from TextureManager wins; otherwise the item's thumbnail path is
                // appended to ServerUrls.BASE_URL.
                String textureUrl =
                    TextureManager.getInstance().getTextureUrl(texture.getId());
                if (!TextUtils.isEmpty(textureUrl)) {
                    Glide.with(itemView.getContext()).load(textureUrl).apply(options).into(thumbnail);
                } else {
                    Glide.with(itemView.getContext()).load(ServerUrls.BASE_URL + item.getThumbnailUrl()).apply(options).into(thumbnail);
                }
            } else {
                // The default entry shows a fixed drawable without the request options above.
                Glide.with(itemView.getContext())
                    .load(R.drawable.ic_no_texture)
                    .into(thumbnail);
            }
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    // Selection runs after the ripple duration so the press animation can play
                    // before the listener acts.
                    cardView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onTextureSelected(item);
                                // The default entry is stored as an empty string and logged with
                                // the label "default".
                                selectedTextureName = item == null ? "" : item.getId();
                                Analytics.logEventWithLabel("texture_dialog_show", "texture_panel_item_select",
                                        TextUtils.isEmpty(selectedTextureName) ? "default" : selectedTextureName);

                                // Persisting the id lets TextureBitmapLoader and any later adapter
                                // start from this choice.
                                PreferenceStore.setColorLastTextureId(appContext, selectedTextureName);
                            }
                        }
                    }, appContext.getResources()
                                .getInteger(R.integer.ripple_duration_fast));

                }
            });

            // The check icon shows on the card whose id equals the selection, or on the null card
            // when nothing is selected; a saved id absent from the list marks no card.
            if (!TextUtils.isEmpty(selectedTextureName) && texture != null && texture.getId()
                .equals(selectedTextureName)) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(selectedTextureName) && texture == null) {
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                selectedIcon.setVisibility(View.GONE);
            }
        }
    }
}
