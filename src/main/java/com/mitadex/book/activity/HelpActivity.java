/*
 * Shows a help screen with a vertical list of guide cards, each holding a title, a description and
 * an animated GIF read from the app's assets. The adapter builds its fixed list once in its
 * constructor and sizes every image from the screen width. Each bind decodes a fresh GIF and stops
 * it at once, so the card sits still until tapped. A tap on a card toggles its GIF between playing
 * and stopped, and the play control shows only while it is stopped. The toolbar's up arrow
 * finishes the screen.
 */
package com.mitadex.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitadex.book.halloween.R;
import com.mitadex.book.model.GuideItem;
import com.mitadex.book.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class HelpActivity extends AppCompatActivity {
    private static final String TAG = HelpActivity.class.getSimpleName();

    private Toolbar toolbar;
    private RecyclerView guideRecyclerView;
    private GuideAdapter guideAdapter;

    /**
     * Static launcher; callers pass any Context and need no extras, since the screen reads nothing
     * from its intent.
     */
    public static void start(Context context){
        Log.d(TAG, "startActivity: ");
        context.startActivity(new Intent(context,HelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Must follow setContentView, because initViews looks up the toolbar and list in the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.help));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        guideRecyclerView = (RecyclerView) findViewById(R.id.guide_rl);
        // The adapter's constructor already calls getString and reads the screen width through the
        // activity, so it is built here, after the activity exists, and not as a field
        // initializer.
        guideAdapter =new GuideAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        guideRecyclerView.setLayoutManager(layoutManager);
        guideRecyclerView.setItemAnimator(new DefaultItemAnimator());
        guideRecyclerView.setAdapter(guideAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, not only home, so no item falls through to the default
        // handling.
        return true;
    }

    /**
     * Non-static inner class because it calls the activity's getString and getAssets directly.
     */
    public class GuideAdapter extends RecyclerView.Adapter {
        private List<GuideItem> items = new ArrayList<>();
        /**
         * Pixel width given to every guide image; the height is 0.8 of it. With a width of 1080
         * reported by ScreenUtils, the image gets 972 wide and 777 high (972 × 0.8 = 777.6,
         * truncated).
         */
        private int itemWidth;
        public GuideAdapter(){

            loadItems();
            itemWidth = (int) (ScreenUtils.getScreenWidth(HelpActivity.this) * 0.90);
        }

        public void loadItems() {
            GuideItem guideItem,guideItem2,guideItem3,guideItem4;
            guideItem = new GuideItem(
                    getString(R.string.guide_move_and_zoom),
                    getString(R.string.guide_move_and_zoom_des),
                    "guide/scale_guide.gif");

            guideItem2 = new GuideItem(getString(R.string.guide_color_with_fill),
                    getString(R.string.guide_color_with_fill_des),
                    "guide/tap_color_guide.gif");

            guideItem3 = new GuideItem(getString(R.string.guide_undo_and_redo),
                    getString(R.string.guide_undo_and_redo_des),
                    "guide/undo_guide.gif");
            guideItem4 = new GuideItem(getString(R.string.guide_color_with_brush),
                    getString(R.string.guide_color_with_brush_des),
                    "guide/brush_guide.gif");

            // The list order is move and zoom, fill, brush, then undo; brush is added before undo,
            // not in the order the items were built.
            items.add(guideItem);
            items.add(guideItem2);
            items.add(guideItem4);
            items.add(guideItem3);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGuideViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((GuideViewHolder) holder, position);
        }

        public GuideViewHolder createGuideViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_guide, parent, false);
            return new GuideViewHolder(itemView);
        }

        public void bindItem(final GuideViewHolder holder, int position) {
            // The position indexes the list directly; getItemCount returns the same list's size,
            // so it stays in range.
            GuideItem item = items.get(position);
            holder.titleView.setText(item.title);
            holder.descriptionView.setText(item.description);
            try {
                // A new GifDrawable is decoded from the asset path on every bind and stopped right
                // away, so the card shows a still frame until tapped.
                GifDrawable gifFromAssets = new GifDrawable(getAssets(), item.gifPath);
                gifFromAssets.stop();

                // The existing params are changed in place and set back, which makes the view
                // request a new layout at the new size.
                ViewGroup.LayoutParams layoutParams = holder.guideImage.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = (int) ((double) itemWidth * 0.8);
                holder.guideImage.setLayoutParams(layoutParams);
                holder.guideImage.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.guideImage.setImageDrawable(gifFromAssets);
                // A recycled holder may have hidden the control for its earlier card.
                holder.playControl.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // If the asset cannot be opened, the trace is printed and the title and
                // description stay bound; the image view keeps whatever drawable and control state
                // the holder already had.
                e.printStackTrace();
            }

            // A new listener is set on every bind and captures this holder, so a recycled row
            // always toggles the GIF it is currently showing.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing unless the image view holds a GifDrawable, as when no GIF
                    // has ever loaded into this holder.
                    if (holder.guideImage.getDrawable() instanceof GifDrawable) {
                        // The pause icon is set in both branches; visibility alone tells the
                        // state: the control is visible while stopped and gone while playing.
                        holder.playControl.setImageResource(R.drawable.ic_video_pause);
                        if (((GifDrawable) holder.guideImage.getDrawable()).isPlaying()) {
                            ((GifDrawable) holder.guideImage.getDrawable()).stop();
                            holder.playControl.setVisibility(View.VISIBLE);
                            Log.d(TAG, "onClick: point2 stop");
                        } else {
                            holder.playControl.setVisibility(View.GONE);
                            ((GifDrawable) holder.guideImage.getDrawable()).start();
                            Log.d(TAG, "onClick: point3 start");
                        }
                    }
                }
            });
        }

        /**
         * Looks up the card's views once per inflated row, so binding does no findViewById calls.
         */
        public class GuideViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout container;
            public ImageView guideImage,playControl;
            public TextView titleView,descriptionView;

            public GuideViewHolder(View view) {
                super(view);
                container = (ConstraintLayout) view.findViewById(R.id.guide_container_cl);
                guideImage = (ImageView) view.findViewById(R.id.guide_one);
                playControl = (ImageView) view.findViewById(R.id.play_control);
                titleView = (TextView) view.findViewById(R.id.guide_title);
                descriptionView = (TextView) view.findViewById(R.id.guide_description);
            }
        }
    }
}
