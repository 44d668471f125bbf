/*
 * Screen listing the pages of one Book, received as the serializable "category" extra. Each row
 * shows a thumbnail and a lock icon, and the lock is shown for premium pages while nothing is
 * purchased. Tapping a row records its position, then either shows the purchase dialog or opens
 * ColorActivity once write-storage permission is held. Without that permission the rawId is parked
 * until the permission result arrives. onResume rebinds the tapped row, and refreshPurchaseState
 * rebinds every row after a purchase.
 */
package com.mitadex.book.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.mitadex.book.base.BaseBillingActivity;
import com.mitadex.book.billing.BillingManager;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.Book;
import com.mitadex.book.model.Page;
import com.mitadex.book.model.SavedArtwork;
import com.mitadex.book.utils.PermissionHelper;
import com.mitadex.book.utils.ScreenUtils;
import com.mitadex.book.utils.UnzippedWorkCache;
import com.mitadex.book.view.SpaceItemDecoration;
import com.mitadex.filler.ColorActivity;
import com.mitadex.filler.FillerDataLoader;

import java.util.ArrayList;
import java.util.List;

public class ColorPagesActivity extends BaseBillingActivity
{
  private static final String TAG = ColorPagesActivity.class.getSimpleName();
  private Book category;
  /**
   * -1 means no row has been tapped since the last onResume.
   */
  int clickedPosition = -1;
  private int[] centerOffset = new int[2];
  private ColorPagesActivity.PageAdapter adapter;
  private LinearLayoutManager layoutManager;
  private int screenWidth;
  private int screenHeight;
  private int itemPosition = 0;
  private RecyclerView pagesRecycler;
  /**
   * rawId to open when the permission result for request code 1 comes back.
   */
  String pendingRawId = null;
  private Toolbar toolbar;

  public static void start(Context context, Book book)
  {
    Intent intent = new Intent(context, ColorPagesActivity.class);
    intent.putExtra("category", book);
    context.startActivity(intent);
  }

  private void initViews()
  {
    if (getIntent() != null)
    {
      this.category = ((Book)getIntent().getSerializableExtra("category"));
      Log.d(TAG, "initViews: category:" + this.category);
    }
    this.toolbar = ((Toolbar)findViewById(R.id.toolbar));
    setSupportActionBar(this.toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      // Title and pages are read from category, so this screen needs the "category" extra to be
      // present.
      actionBar.setTitle(this.category.getTitle().toUpperCase());
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.ic_navigate_back);
    }
    this.centerOffset[0] = (this.screenWidth / 2);
    this.centerOffset[1] = (this.screenHeight / 2);
    this.pagesRecycler = ((RecyclerView)findViewById(R.id.pages_rv));
    this.layoutManager = new LinearLayoutManager(this);
    this.pagesRecycler.setLayoutManager(this.layoutManager);
    this.pagesRecycler.addItemDecoration(new SpaceItemDecoration(21));
    // The adapter copies the page list, so later changes to the Book's list don't reach it.
    this.adapter = new ColorPagesActivity.PageAdapter(this.category.getPages());
    this.pagesRecycler.setAdapter(this.adapter);
  }

  private void openColorPage(String rawId)
  {
    // A null or empty rawId opens nothing and leaves pendingRawId unchanged.
    if (TextUtils.isEmpty(rawId))
      return;
    // Opens the page only if the storage permission is already held; otherwise the rawId waits in
    // pendingRawId for onRequestPermissionsResult with request code 1.
    if (PermissionHelper.checkAndRequestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 1))
    {
      ColorActivity.start(this, rawId, "from_normal_list");
      return;
    }
    this.pendingRawId = rawId;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    // android.R.id.home is the toolbar's up button. Returning true for every item marks
    // all of them handled.
    if (item.getItemId() == android.R.id.home)
      finish();
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_color_page_list);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    initViews();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Any other request code also shows the failure toast. On failure pendingRawId is kept.
    if ((requestCode == 1) && (PermissionHelper.verifyPermissions(grantResults)))
    {
      Toast.makeText(getApplicationContext(), "permission granted success", Toast.LENGTH_SHORT).show();
      // Replays the parked rawId through openColorPage; a null pendingRawId stops at its isEmpty
      // check.
      openColorPage(this.pendingRawId);
      return;
    }
    Toast.makeText(getApplicationContext(), "permission granted fail", Toast.LENGTH_SHORT).show();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.clickedPosition != -1)
    {
      // Rebinds only the tapped row, so its thumbnail is loaded again after returning. The reset
      // stops later resumes from rebinding it again.
      this.adapter.notifyItemRangeChanged(this.clickedPosition, 1);
      this.clickedPosition = -1;
    }
  }

  @Override
  public void refreshPurchaseState()
  {
    // Rebinding every row refreshes the lock icons. When nothing is purchased the call changes
    // nothing.
    if (BillingManager.getInstance().isPurchased())
      this.adapter.notifyDataSetChanged();
  }

  /**
   * Binding, creating and attach logging are forwarded to the public helpers below. Each bind
   * reads the purchase state and the saved work afresh.
   */
  class PageAdapter extends RecyclerView.Adapter<ColorPagesActivity.PageViewHolder>
  {
    List<Page> pages = new ArrayList();
    /**
     * Three fifths of the screen width: a 1080 px screen gives 648.
     */
    int thumbnailSize;

    @Override
    public void onBindViewHolder(ColorPagesActivity.PageViewHolder holder, int position)
    {
      bindPage(holder, position);
    }

    @Override
    public ColorPagesActivity.PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      return newViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(ColorPagesActivity.PageViewHolder holder)
    {
      logAttached(holder);
    }

    public PageAdapter(List<Page> pageList)
    {
      // A null list leaves the adapter with zero rows.
      if (pageList != null)
      {
        this.pages.clear();
        this.pages.addAll(pageList);
      }
      updateThumbnailSize();
    }

    /**
     * position is the one at bind time; it is final because the click listener captures it.
     */
    public void bindPage(ColorPagesActivity.PageViewHolder holder, final int position)
    {
      final Page page = this.pages.get(position);
      // The lock shows only for premium pages while nothing is purchased.
      if ((!BillingManager.getInstance().isPurchased()) && (page.isPremium()))
        holder.blockIcon.setVisibility(View.VISIBLE);
      else
        holder.blockIcon.setVisibility(View.GONE);
      // Both lookups use the page's rawId. The in-memory bitmap is tried first, then the saved
      // artwork file, then the Page itself is given to Glide.
      SavedArtwork savedWork = UnzippedWorkCache.getInstance(ColorPagesActivity.this.getApplicationContext()).findWork(page.getRawId());
      Bitmap bitmap = FillerDataLoader.getInstance().getWorkBitmap(page.getRawId());
      if (bitmap != null)
      {
        Log.d(ColorPagesActivity.TAG, "update with memory cache");
        Glide.with(ColorPagesActivity.this.getApplicationContext()).load(bitmap).apply(new RequestOptions().placeholder(R.drawable.ic_img_loading).error(R.drawable.ic_img_loading)).into(holder.thumbnail);
      }
      else if (savedWork != null)
      {
        // MediaStoreSignature keyed on the saved work's timestamp makes Glide treat a newer save
        // at the same output path as a new image instead of serving its cached one.
        RequestOptions options = new RequestOptions().signature(new MediaStoreSignature("png", savedWork.getTimestamp(), 1)).placeholder(R.drawable.ic_img_loading).error(R.drawable.ic_img_loading);
        Glide.with(ColorPagesActivity.this.getApplicationContext()).load(savedWork.getOutputPath()).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).apply(options).into(holder.thumbnail);
      }
      else
      {
        Glide.with(ColorPagesActivity.this.getApplicationContext()).load(page).into(holder.thumbnail);
      }
      holder.itemView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Set before the purchase check, so onResume rebinds this row even when only the
          // purchase dialog was shown.
          ColorPagesActivity.this.clickedPosition = position;
          // The purchase state is read again at click time rather than relying on what bindPage
          // saw.
          if ((!BillingManager.getInstance().isPurchased()) && (page.isPremium()))
          {
            ColorPagesActivity.this.showPurchaseDialog();
            return;
          }
          ColorPagesActivity.this.openColorPage(page.getRawId());
        }
      });
    }

    public ColorPagesActivity.PageViewHolder newViewHolder(ViewGroup parent, int viewType)
    {
      return new ColorPagesActivity.PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_colorpage_recycler_item, parent, false));
    }

    @Override
    public int getItemCount()
    {
      if (this.pages == null)
        return 0;
      return this.pages.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
      super.onAttachedToRecyclerView(recyclerView);
    }

    public void logAttached(ColorPagesActivity.PageViewHolder holder)
    {
      // The superclass hook is called here because the onViewAttachedToWindow override forwards to
      // this method instead of calling super.
      super.onViewAttachedToWindow(holder);
      Log.d(ColorPagesActivity.TAG, "onViewAttachedToWindow: ");
    }

    public void updateThumbnailSize()
    {
      this.thumbnailSize = (ScreenUtils.getScreenWidth(ColorPagesActivity.this) * 3 / 5);
    }
  }

  /**
   * Holds the thumbnail and lock views, each looked up once per inflated row.
   */
  class PageViewHolder extends RecyclerView.ViewHolder
  {
    ImageView blockIcon;
    ImageView thumbnail;

    public PageViewHolder(View itemView)
    {
      super(itemView);
      this.thumbnail = ((ImageView)itemView.findViewById(R.id.card_thumbnail));
      this.blockIcon = ((ImageView)itemView.findViewById(R.id.ic_block));
    }
  }
}
