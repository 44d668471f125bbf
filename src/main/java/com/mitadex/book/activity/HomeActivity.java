/*
 * Runs the full-screen home page: a navigation drawer plus a horizontal list of book covers.
 * onCreate sets the window flags, builds the toolbar, drawer and list, initializes ScreenUtils,
 * then records a launch with RateUsManager before it may show its prompt. The list holds
 * PageManager's categories plus one appended entry. Tapping a book opens ColorPagesActivity for
 * it, and tapping that last entry opens the store page. Drawer items open feedback, help or the
 * policy page after a delay while the drawer closes. When the activity is destroyed for good, the
 * process ends.
 */
package com.mitadex.book.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mitadex.book.manager.PageManager;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.Book;
import com.mitadex.book.utils.IntentHelper;
import com.mitadex.book.utils.RateUsManager;
import com.mitadex.book.utils.ScreenUtils;
import com.mitadex.book.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RecyclerView booksRecyclerView;
    private BooksAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Passing the same flag as value and mask turns full-screen mode on without touching any
        // other window flag.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initViews();
        ScreenUtils.init(this);
        // The launch is recorded before showIfNeeded runs, so the check already counts this
        // launch.
        RateUsManager.getInstance(this).recordLaunch();
        RateUsManager.showIfNeeded(this);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Calls getSupportActionBar with no null check, relying on setSupportActionBar on the line
        // above.
        getSupportActionBar().setElevation(0f);
        initDrawer();
        booksRecyclerView = (RecyclerView) findViewById(R.id.books_rl);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        booksRecyclerView.setLayoutManager(layoutManager);
        booksRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter copies PageManager's categories into its own list, so the extra entry it
        // appends stays out of the shared list.
        adapter = new BooksAdapter(this, PageManager.getInstance().getCategories());
        booksRecyclerView.addItemDecoration(new SpaceItemDecoration(36));
        booksRecyclerView.setAdapter(adapter);
    }

    private void initDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Brings the toggle's indicator in line with whether the drawer is open right now.
        drawerToggle.syncState();
        // ActionBarDrawerToggle calls this listener only while the drawer indicator is off; with
        // the indicator turned on below, a navigation tap toggles the drawer instead.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: ");
                onBackPressed();
            }
        });
        drawerToggle.setDrawerIndicatorEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_drawer_icon);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_feedback) {
            // Each action is posted 500 ms later, and the drawer closes right after the post
            // below, so the new screen or intent comes up after the drawer has begun closing.
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IntentHelper.sendFeedbackEmail(HomeActivity.this);
                }
            }, 500);
        } else if (id == R.id.nav_help) {
            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HelpActivity.start(HomeActivity.this);
                }
            }, 500);
        } else if (id == R.id.nav_private_policy) {

            toolbar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IntentHelper.openPolicyPage(HomeActivity.this);
                }
            }, 500);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returns true for any id, so unmatched menu items are also treated as handled and the
        // drawer still closes.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // shut.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }


    class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        List<Book> books = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType always returns 0, so only the first branch runs in practice.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_coverbooks_recycler_item, parent, false);
                return new BookViewHolder(view);
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The type check pairs with the null branch above, so a holder of another type is
            // never cast.
            if (holder instanceof BookViewHolder) {
                final Book book = books.get(position);
                BookViewHolder bookViewHolder = (BookViewHolder) holder;
                bookViewHolder.categoryName.setText(book.getTitle());

                // Glide loads each cover by the Book's cover URL straight into the thumbnail view.
                Glide.with(holder.itemView.getContext()).load(book.getCoverUrl()).into(bookViewHolder.thumbnail);
                bookViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the last item is the "more" entry that opens the store page
                        if (position < books.size() - 1) {
                            // position is the bind-time position captured by the listener. With 3
                            // categories the list has 4 entries: positions 0 to 2 open their pages
                            // and position 3 opens the store.
                            ColorPagesActivity.start(HomeActivity.this, book);
                        } else {
                            // Uses the adapter's stored context, which is the activity passed in
                            // initViews.
                            IntentHelper.openStorePage(context, "com.mitadex.color");
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return books.size();
        }

        /**
         * addAll copies only the references, so appending the "more" Book changes neither the
         * caller's list nor PageManager's.
         */
        public BooksAdapter(Context context, final List<Book> books) {
            this.books.clear();
            this.books.addAll(books);
            this.books.add(new Book("more", "more"));
            this.context = context;
        }

        @Override
        public int getItemViewType(int pos) {
            return 0;
        }
    }

    class BookViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView thumbnail;
        TextView categoryName;

        public BookViewHolder(View view) {
            super(view);
            // The row layout's root view must be a ConstraintLayout, or this cast throws.
            container = (ConstraintLayout) view;
            categoryName = (TextView) view.findViewById(R.id.category_name);
            thumbnail = (ImageView) view.findViewById(R.id.card_thumbnail);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        // Ends the whole process whenever this activity is destroyed for good, so in-memory
        // singletons such as PageManager start fresh on the next launch. A configuration change
        // only recreates it.
        if (!isChangingConfigurations()) System.exit(0);
    }
}
