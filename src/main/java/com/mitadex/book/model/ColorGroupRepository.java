/*
 * Keeps one in-memory list of coloring palettes. presetGroups is the combined list handed to
 * callers: custom groups at the front, then the twelve built-in ones. customGroups holds only the
 * user-made groups, loaded as JSON from PreferenceStore and written back after every save or
 * removal. Saving inserts at index 0 of both lists, and getSelectedKey counts on customs staying
 * ahead of the built-ins. getInstance creates the repository on first use.
 */
package com.mitadex.book.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitadex.book.AppEx;
import com.mitadex.book.halloween.R;
import com.mitadex.book.utils.PreferenceStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ColorGroupRepository {

    /**
     * Combined list with customs first; findGroup and getSelectedKey depend on this order.
     */
    private ArrayList<ColorGroup> presetGroups = new ArrayList<>();
    /**
     * User-created groups only; the JSON in PreferenceStore mirrors this list.
     */
    private ArrayList<ColorGroup> customGroups = new ArrayList<>();

    private static final String TAG = "ColorGroupRepository";

    private static ColorGroupRepository instance;

    public static ColorGroupRepository getInstance() {
        if (instance == null) {
            instance = new ColorGroupRepository();
        }
        return instance;
    }

    private ColorGroupRepository() {
        initGroups();
    }

    /**
     * Customs are appended while presetGroups is still empty, so they come before the built-ins.
     */
    private void initGroups() {
        loadCustomGroups();
        addPresetGroups();
    }

    /**
     * Each preset has nine colors, the same count as the slots obtainGroup gives a new custom
     * group.
     */
    private void addPresetGroups() {
        String[] pureColors = new String[]{
                "#F7412C", "#FF9B00", "#FEED19",
                "#48B14B", "#01BCD7", "#1293F6",
                "#9D1DB2", "#9E9E9E", "#607D8D"
        };

        String[] animalColors = new String[]{
                "#81281E", "#826045", "#CEBDAB",
                "#87868F", "#2A2020", "#8D6519",
                "#2D7CB4", "#593C2C", "#9FA9AE"
        };
        String[] plantColors = new String[]{
                "#AD1338", "#E18728", "#DF5F32",
                "#EBD0D6", "#0F2813", "#3B4C18",
                "#98BD3A", "#918739", "#D4D9A7"
        };
        String[] foodColors = new String[]{
                "#A59F2C", "#9E1C0F", "#4B5A26",
                "#C7CA9C", "#2E100D", "#7E3907",
                "#AA7930", "#B59B60", "#D5AB70"
        };
        String[] dreamColors = new String[]{
                "#1F3B46", "#4E6CC7", "#75ACBD",
                "#BAD1D7", "#392A6C", "#914099",
                "#8561CC", "#B265DB", "#D599CA"
        };

        String[] fashionColors = new String[]{
                "#ED8785", "#956148", "#B38769",
                "#F8E7D9", "#45181B", "#AD3A45",
                "#D99D30", "#7C85AB", "#A4908E"
        };

        String[] sportColors = new String[]{
                "#75B1B5", "#D0AB83", "#7E473D",
                "#74A3C5", "#263D3D", "#E43D35",
                "#F0BD0F", "#366CBD", "#357937"
        };
        String[] festivalColors = new String[]{
                "#E9A43C", "#60B7C6", "#3475AE",
                "#84AD3A", "#19370F", "#E33429",
                "#8B301A", "#E2BC7E", "#F1E089"
        };

        String[] sunsetColors = new String[]{
                "#162124", "#9098AA", "#D2B2A7",
                "#D03F21", "#3F2605", "#692D17",
                "#8F5A06", "#D6820F", "#F4D970"
        };

        String[] oceanColors = new String[]{
                "#B52F2B", "#E44C27", "#BFC0ED",
                "#862F63", "#2B6C74", "#64CCCA",
                "#2F94CF", "#C5D646", "#357937"
        };

        String[] candyColors = new String[]{
                "#ADC123", "#30BFC6", "#88BB3D",
                "#CAD6A2", "#DC4775", "#EE9522",
                "#F5A499", "#ED7CAB", "#DD473D"
        };

        String[] forestColors = new String[]{
                "#DCE3DB", "#243B2A", "#829E7D",
                "#46613B", "#4B5042", "#5C5C5C",
                "#4F6669", "#9C7451", "#E6CFAF"
        };

        this.presetGroups.add(new ColorGroup(pureColors, "Pure", "pure"));
        this.presetGroups.add(new ColorGroup(animalColors, "Animal", "animal"));
        this.presetGroups.add(new ColorGroup(plantColors, "Plant\uff0fGarden", "plant"));
        this.presetGroups.add(new ColorGroup(foodColors, "Food", "food"));
        this.presetGroups.add(new ColorGroup(dreamColors, "Dream", "dream"));

        this.presetGroups.add(new ColorGroup(fashionColors, "Fashion", "fashion"));
        this.presetGroups.add(new ColorGroup(sportColors, "Sports", "sport"));
        this.presetGroups.add(new ColorGroup(festivalColors, "Festival", "festival"));
        this.presetGroups.add(new ColorGroup(sunsetColors, "Sunset", "sunset"));
        this.presetGroups.add(new ColorGroup(oceanColors, "Ocean", "ocean"));

        this.presetGroups.add(new ColorGroup(candyColors, "Candy", "candy"));
        this.presetGroups.add(new ColorGroup(forestColors, "Forest", "forest"));
    }

    /**
     * Returns the live combined list, not a copy, so a caller's edits change the repository.
     */
    public ArrayList<ColorGroup> getGroups() {
        return presetGroups;
    }

    /**
     * An absent or empty stored string, or a parsed empty list, leaves customGroups as it was.
     */
    public void loadCustomGroups() {

        Context context = AppEx.getInstance().getApplicationContext();
        String custom_colors = PreferenceStore.getCustomColors(context);
        if (!TextUtils.isEmpty(custom_colors)) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<List<ColorGroup>>() {
            }.getType();

            // Gson throws JsonSyntaxException on malformed JSON; nothing here catches it, so it
            // escapes the constructor.
            ArrayList<ColorGroup> groups = gson.fromJson(custom_colors, collectionType);

            if (groups != null && groups.size() > 0) {
                Log.d(TAG, "initCustomColorsGroup: size:" + groups.size());

                customGroups.clear();
                customGroups.addAll(groups);
            }
        }
        // Appends after whatever presetGroups already holds; each call adds the customs again.
        if (customGroups.size() > 0){
            presetGroups.addAll(customGroups);
        }
    }

    /**
     * Matches by key. An unknown key changes nothing in memory, but the list is still written
     * back. A stored group with a null key throws on getKey().equals.
     */
    public void removeCustomGroup(String key) {
        if (!TextUtils.isEmpty(key)) {
            ColorGroup removed = null;
            if (customGroups.size() > 0) {
                for (ColorGroup group : customGroups) {
                    if (group.getKey().equals(key)) {
                        removed = group;
                        break;
                    }
                }
            }
            if (removed != null){
                customGroups.remove(removed);
                // Removes by reference from both lists; this works because loading and saveGroup
                // put the same object in each.
                presetGroups.remove(removed);
            }
            persistCustomGroups();
        }
    }

    /**
     * With an empty key, or with no custom groups at all, builds an unsaved group of nine "-1"
     * slots named from R.string.custom_colors, keyed "custom_colors_" plus
     * System.currentTimeMillis(). Otherwise returns the stored group with that key, padded up to
     * colorCount, or null when no key matches.
     */
    public ColorGroup obtainGroup(String key,int colorCount) {

        if (TextUtils.isEmpty(key) || customGroups.size() == 0) {
            final String[] custom = new String[9];
            for (int i = 0; i < custom.length; i++) {
                custom[i] = "-1";
            }
            Context context = AppEx.getInstance().getApplicationContext();
            String name = context.getString(R.string.custom_colors);
            return new ColorGroup(custom, name, "custom_colors_" + System.currentTimeMillis());

        } else {
            for (ColorGroup group : customGroups) {
                if (group.getKey().equals(key)) {
                    // Pads only upward: 5 colors and colorCount 9 gives 4 appended "-1" slots,
                    // while a group at or over colorCount is untouched. The padding changes the
                    // stored object in place.
                    int extraColors = group.getColorCount() < colorCount ? colorCount - group.getColorCount() : 0;
                    if (extraColors > 0) {
                        List<String> strings = group.getColorList();
                        for (int i = 0; i < extraColors; i++) {
                            strings.add("-1");
                        }
                        group.setColors(strings.toArray(new String[strings.size()]));
                    }
                    return group;
                }
            }
        }
        return null;
    }

    public void saveGroup(ColorGroup colorGroup) {
        // Dropping "-1" slots first means obtainGroup's padding is not persisted, unless every
        // slot is unset.
        colorGroup.removeUnsetColors();
        ColorGroup target = null;
        if (customGroups.size() > 0) {
            for (ColorGroup group : customGroups) {
                if (group.getKey().equals(colorGroup.getKey())) {
                    target = group;
                    break;
                }
            }
        }
        if (target != null) {
            // The existing entry keeps its identity and position; only its name and colors change.
            target.copyFrom(colorGroup);
        } else {
            // New groups go to index 0 of both lists, so customs stay ahead of the built-ins.
            customGroups.add(0,colorGroup);
            presetGroups.add(0,colorGroup);
        }
        persistCustomGroups();
    }

    private void persistCustomGroups() {
        Gson gson = new Gson();
        // Only the customs are serialized, with fields written as a, b and c per ColorGroup's
        // annotations.
        String saveStr = gson.toJson(customGroups);
        Log.d(TAG, "saveCustomColors: " + saveStr);
        PreferenceStore.setCustomColors(AppEx.getInstance().getApplicationContext(), saveStr);

    }

    /**
     * Searches customs and built-ins together. An empty or unknown key falls back to the first
     * combined entry: the first custom group if any exist, else Pure.
     */
    public ColorGroup findGroup(String lastColorGroup) {
        ColorGroup defaultGroup = presetGroups.get(0);
        if (TextUtils.isEmpty(lastColorGroup)){
            return defaultGroup;
        }
        ColorGroup target = defaultGroup;
        for(ColorGroup group: presetGroups){
            if (group.getKey().equals(lastColorGroup)){
                target = group;
                break;
            }
        }
        return target;
    }

    public String getSelectedKey(Context context) {

        String lastColorGroup = PreferenceStore.getColorWheelLastSlug(context);
        // With no stored key, index customGroups.size() skips the customs at the front; two
        // customs means index 2, the built-in "pure".
        return TextUtils.isEmpty(lastColorGroup)?presetGroups.get(customGroups.size()).getKey() : lastColorGroup;
    }
}
