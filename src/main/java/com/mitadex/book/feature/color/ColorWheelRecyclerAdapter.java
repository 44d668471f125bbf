/*
 * Binds each color group from ColorGroupRepository into a palette row, splits its swatches over
 * two lines, and turns a tap on a row into a selection. The list and the selected key are read
 * once, when the adapter is built. A tap reports the group and the touched swatch index to the
 * ColorItemListener, saves the key through PreferenceStore, logs it, and rebinds every row so the
 * highlight moves. Rows whose key starts with custom_colors also show an edit button that forwards
 * to the listener.
 */
package com.mitadex.book.feature.color;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitadex.book.analytics.Analytics;
import com.mitadex.book.halloween.R;
import com.mitadex.book.model.ColorGroup;
import com.mitadex.book.model.ColorGroupRepository;
import com.mitadex.book.utils.PreferenceStore;
import com.mitadex.filler.ColorView;

import java.util.List;

public class ColorWheelRecyclerAdapter extends RecyclerView.Adapter<ColorWheelRecyclerAdapter.ColorGroupViewHolder> {
    private static final String TAG = ColorWheelRecyclerAdapter.class.getSimpleName();

    Context context;
    /**
     * The reference is taken once, and notifyDataSetChanged rebinds from this same reference.
     */
    List<ColorGroup> colors = ColorGroupRepository.getInstance().getGroups();
    ColorItemListener listener;
    String selectedColorSlug;

    public ColorWheelRecyclerAdapter(Context context, ColorItemListener listener) {
        selectedColorSlug = ColorGroupRepository.getInstance().getSelectedKey(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public ColorGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_wheel_item, parent, false);
        return new ColorGroupViewHolder(v);
    }



    @Override
    public void onBindViewHolder(final ColorGroupViewHolder holder, int position) {
        final ColorGroup group = colors.get(position);
        // Runs before counting, so getColorCount reflects the group after removeUnsetColors.
        group.removeUnsetColors();
        // Holders are recycled, so both lines are emptied before this group's swatches are added.
        holder.lineOneContainer.removeAllViews();
        holder.lineTwoContainer.removeAllViews();

        int[] counts = computeLineCounts(group);
        Log.d(TAG, "onBindViewHolder: line0:" + counts[0] + " line1:" + counts[1]);
        for (int i=0; i<counts[0]; i++){
            ColorView colorItem = (ColorView)LayoutInflater.from(context).inflate(R.layout.color_view, holder.lineOneContainer, false);
            holder.lineOneContainer.addView(colorItem);
            colorItem.setColor(group.getParsedColor(i));
            colorItem.setClickable(false);
        }
        // The second line takes every remaining color up to getColorCount, not counts[1]; with 7
        // colors, indexes 0 and 1 go on line one and 2 to 6 go on line two.
        for (int i=counts[0]; i<group.getColorCount(); i++){
            ColorView colorItem = (ColorView)LayoutInflater.from(context).inflate(R.layout.color_view, holder.lineTwoContainer, false);
            holder.lineTwoContainer.addView(colorItem);
            colorItem.setColor(group.getParsedColor(i));
            colorItem.setClickable(false); //ColorWheelItemView will do the dispatching
        }

        holder.titleText.setText(group.getName());

        // Both branches set the background because a recycled row may still carry the previous
        // highlight.
        if (selectedColorSlug.equals(group.getKey())) {
            holder.itemView.setBackgroundResource(R.drawable.color_wheel_item_bg_selected);
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }


        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()){
                    // There is no break here, so a press resets the index to 0 and then runs the
                    // ACTION_UP code. The swatch under the finger is therefore recorded on press
                    // and again on release.
                    case MotionEvent.ACTION_DOWN:
                        if (view instanceof ColorWheelItemView)
                            ((ColorWheelItemView) view).resetClickedIndex();
                    case MotionEvent.ACTION_UP:
                        if (view instanceof ColorWheelItemView){
                            ((ColorWheelItemView) view).selectColorAt((int) event.getRawX(), (int) event.getRawY());
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the row's normal click handling
                // still reaches onClick.
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof ColorWheelItemView){
                    int clickColorViewIndex = ((ColorWheelItemView) v).getClickedColorViewIndex();
                    Log.d(TAG, "onClick: clickColorViewIndex:" + clickColorViewIndex);
                    if (listener != null) {
                        listener.onItemClick(group, clickColorViewIndex);
                        // Only when a listener exists: after it runs, the key is updated, saved
                        // and logged, and a full rebind redraws the backgrounds of the old and new
                        // rows.
                        selectedColorSlug = group.getKey();
                        PreferenceStore.setColorWheelLastSlug(context, group.getKey());
                        Analytics.logEventWithLabel("color_dialog_category", "color_panel_item_select", group.getKey());
                        notifyDataSetChanged();
                    }
                }


            }
        });
        // Visibility is set in both branches because a recycled row may come from a custom group.
        if (group.getKey().startsWith("custom_colors")) {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent("custom_palettes_category", "edit_btn_click");
                    if (listener != null) listener.onEditClick(group);
                }
            });
        } else {
            holder.editButton.setVisibility(View.GONE);
        }
    }


    /**
     * Up to 5 colors fill line one alone. From 6 to 9 colors, line one gets the count minus 5 and
     * line two gets 5, so 8 colors give 3 and 5. Above 9 colors both counts stay 0, so binding
     * puts every color on line two.
     */
    private int[] computeLineCounts(ColorGroup group) {
        int[] counts = new int[2];
        if (group.getColorCount() <= 5){
            counts[0] = group.getColorCount();
            counts[1] = 0;
        }else if (group.getColorCount() <= 9){
            counts[0] = group.getColorCount() - 5;
            counts[1] = 5;
        }
        return counts;
    }

    @Override
    public int getItemCount() {
        return colors == null ? 0 : colors.size();
    }


    class ColorGroupViewHolder extends RecyclerView.ViewHolder{
        LinearLayout lineOneContainer;
        LinearLayout lineTwoContainer;
        TextView titleText;
        ImageView editButton;
        public ColorGroupViewHolder(View itemView) {
            super(itemView);
            lineOneContainer = itemView.findViewById(R.id.line_one_container);
            lineTwoContainer = itemView.findViewById(R.id.line_two_container);
            titleText = itemView.findViewById(R.id.color_group_title);
            editButton = itemView.findViewById(R.id.edit_iv);
        }
    }
}
