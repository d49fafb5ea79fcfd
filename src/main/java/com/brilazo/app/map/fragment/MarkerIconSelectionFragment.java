/*
 * Shows a searchable list of marker icons, each a pair of filename and display name, and reports
 * the user's choice to the parent fragment through Listener. In single-select mode a row click
 * picks one icon and shows its check mark. In multi-select mode each row gets a switch, and an
 * extra first row with an empty filename toggles every visible icon. Search text and category
 * chips both narrow allIcons into filteredIcons through filterIcons, which then refreshes the
 * adapter and rebuilds the chips. Selection state lives in selectedIconFilenames, keyed by
 * filename, and onAttach requires a parent that implements Listener.
 */
package com.brilazo.app.map.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.collection.SparseArrayCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilazo.app.MainActivity;
import com.brilazo.app.R;
import com.brilazo.app.model.Active911Singleton;
import com.brilazo.app.util.IconCategory;
import com.brilazo.app.util.IconCategoryManager;
import com.brilazo.app.util.IconUtil;
import com.brilazo.app.util.ThemeUtil;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.search.SearchBar;
import com.google.android.material.search.SearchView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MarkerIconSelectionFragment extends Fragment {

    /**
     * Null until onCreateView builds it, so filterIcons and updateSelection must not run before
     * the view exists.
     */
    ArrayAdapter<Pair<String, String>> iconDataAdapter;
    Listener listener;
    /**
     * filteredIcons is the list the adapter was built on, so filterIcons clears and refills it in
     * place; assigning a new list after onCreateView would leave the adapter showing the old one.
     */
    private List<Pair<String, String>> allIcons, filteredIcons;
    private ListView iconListView;
    private LinearLayout categoryContainer;
    private SearchView searchView;
    /**
     * Read again from the arguments in onCreate, so a fragment recreated by the system keeps its
     * mode even though this field then starts false.
     */
    private boolean multiSelect = false;
    /**
     * The text watcher always lowercases it with the default locale; empty means no text filter
     * and shows the category chips.
     */
    String searchText = "";
    /**
     * Null means every category; changed only through updateCategorySelection.
     */
    IconCategory selectedCategory = null;
    private Button allCategoriesButton = null;
    /**
     * Main-thread handler used only to delay the analytics report for a search.
     */
    final Handler searchHandler = new Handler(Looper.getMainLooper());
    Runnable searchRunnable;
    /**
     * Filename to selected flag; a missing key and a false value both mean unselected, so every
     * reader checks for TRUE.
     */
    private Map<String, Boolean> selectedIconFilenames = new HashMap<>();

    void filterIcons() {
        filteredIcons.clear();

        // The select-all row is added only in multi-select mode with no search text; its empty
        // filename is how getView recognises it.
        if (multiSelect && searchText.isEmpty()) {
            filteredIcons.add(new Pair<>("", getContext().getString(R.string.all_markers)));
        }

        for (final Pair<String, String> icon : allIcons) {
            String filename = icon.first;
            String lowerCaseName = icon.second.toLowerCase(Locale.getDefault());
            // searchText is already lowercase, so this is a case-insensitive substring test; for
            // example "hyd" matches a display name "Fire Hydrant".
            boolean matchesSearch = searchText.isEmpty() || lowerCaseName.contains(searchText);

            boolean matchesCategory = selectedCategory == null
                    || IconCategoryManager.getCategories(filename).contains(selectedCategory);

            if (matchesSearch && matchesCategory) {
                filteredIcons.add(icon);
            }
        }

        iconDataAdapter.notifyDataSetChanged();
        // The chips are rebuilt on every filter, so their selected state follows selectedCategory
        // and the row hides while a search is active.
        updateCategoryChips();
    }

    /**
     * Known enum names map to localized strings. Any other name is title-cased word by word:
     * "WATER_SUPPLY" splits into "WATER" and "SUPPLY", each keeps its first letter and lowercases
     * the rest, and trimming the trailing space gives "Water Supply".
     */
    private String formatCategoryName(String category) {
        switch (category) {
            case "IC": return "IC";
            case "EMS": return getString(R.string.l_ems);
            case "FIRE": return getString(R.string.nfirs_fire);
            case "WILDFIRE": return getString(R.string.wildfire);
            case "HAZMAT": return getString(R.string.hazmat_caps);
            case "RESOURCES": return getString(R.string.resources);
            case "HAZARDS": return getString(R.string.hazards);
            case "ACCESS": return getString(R.string.access);
            case "UTILITIES": return getString(R.string.utilities);
            case "USAR": return getString(R.string.usar);
            case "LAW_ENFORCEMENT": return getString(R.string.industry_law_enforcement);
            case "PREPLANS": return getString(R.string.preplans);
            case "OTHER": return getString(R.string.industry_other);
            case "INFRASTRUCTURE": return getString(R.string.infrastructure);
            default:
                String[] words = category.split("_");
                StringBuilder result = new StringBuilder();
                for (String word : words) {
                    result.append(word.charAt(0))
                            .append(word.substring(1).toLowerCase())
                            .append(" ");
                }
                return result.toString().trim();
        }
    }

    private void navigateBack(View view) {
        // Pops the most recent entry of the back stack that holds this fragment; this is wired to
        // the toolbar's back arrow.
        FragmentManager parentFragmentManager = getParentFragmentManager();
        parentFragmentManager.popBackStack();
    }

    private void selectAllCategories(View view) {
        // A null category removes the category filter; this is the handler of the "All markers"
        // chip.
        updateCategorySelection(null);
    }

    private void openSearch(View view) {
        searchView.show();
    }

    /**
     * multiSelect is set on the instance and also goes into the arguments bundle, with the selected
     * filenames under "selected_icons", for onCreate.
     */
    public static MarkerIconSelectionFragment newInstance(boolean multiSelect, Pair<String, String>[] selectedIcons) {
        // Only the filenames of selectedIcons are kept, and onCreate turns each one into a TRUE
        // entry of selectedIconFilenames.
        MarkerIconSelectionFragment fragment = new MarkerIconSelectionFragment();
        fragment.multiSelect = multiSelect;
        Bundle args = new Bundle();

        ArrayList<String> selectedFilenames = new ArrayList<>();
        for (Pair<String, String> icon : selectedIcons)
            selectedFilenames.add(icon.first);
        args.putStringArrayList("selected_icons", selectedFilenames);
        args.putBoolean("multi_select", multiSelect);

        fragment.setArguments(args);

        return fragment;
    }

    // Helper to report results
    private void reportSelectionChanged() {
        // The list follows allIcons order, not the order of selection, and holds only TRUE
        // entries. The select-all row never appears in allIcons, so it is never reported. The
        // capacity also counts false entries, so it is only a size hint.
        ArrayList<Pair<String, String>> selectedIcons = new ArrayList<>(selectedIconFilenames.size());
        for (Pair<String, String> icon : allIcons) {
            if (selectedIconFilenames.containsKey(icon.first) && Boolean.TRUE.equals(selectedIconFilenames.get(icon.first))) {
                selectedIcons.add(icon);
            }
        }

        listener.onIconSelectionChanged(selectedIcons);
    }

    private void setCategoryButtonState(Button button, boolean selected) {
        // A selected chip gets the check-mark drawable on its left with a spacing_md gap and the
        // primary button text color. An unselected chip loses the drawable and uses the tertiary
        // text color. Both states use the same padding, so toggling does not change the chip's
        // size.
        if (selected) {
            button.setSelected(true);
            int padding = getResources().getDimensionPixelSize(R.dimen.spacing_md);
            Drawable drawable = requireContext().getDrawable(R.drawable.category_button_check_mark);
            button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            button.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.spacing_md));
            button.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.spacing_xl),
                    padding,
                    getResources().getDimensionPixelSize(R.dimen.spacing_xl),
                    padding
            );
            button.setTextColor(ThemeUtil.getColor(getContext().getTheme(), R.attr.buttonPrimaryFg));
        } else {
            button.setSelected(false);
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            button.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.spacing_xl),
                    getResources().getDimensionPixelSize(R.dimen.spacing_md),
                    getResources().getDimensionPixelSize(R.dimen.spacing_xl),
                    getResources().getDimensionPixelSize(R.dimen.spacing_md)
            );
            button.setTextColor(ThemeUtil.getColor(getContext().getTheme(), R.attr.textTertiary));
        }
    }

    private void updateCategoryChips() {
        // While a search is active the whole chip row is hidden and nothing is rebuilt.
        if (!searchText.isEmpty()) {
            categoryContainer.setVisibility(View.GONE);
            return;
        }

        categoryContainer.setVisibility(View.VISIBLE);

        // Child 0 is allCategoriesButton, added in onCreateView; every other chip is removed here
        // and created again below.
        int count = categoryContainer.getChildCount();
        if (count > 1)
            categoryContainer.removeViews(1, count - 1);

        IconCategory[] allCategories = IconCategory.values();
        // Keys are insertion indexes, so put(size(), ...) appends, and the containsValue check
        // keeps each category once.
        SparseArrayCompat<IconCategory> categories = new SparseArrayCompat<>();

        for (final Pair<String, String> icon : allIcons) {
            for (IconCategory category : IconCategoryManager.getCategories(icon.first)) {
                if (!categories.containsValue(category))
                    categories.put(categories.size(), category);

                // Stops reading this icon's categories once every enum value has been found; the
                // outer loop still visits the remaining icons.
                if (categories.size() >= allCategories.length)
                    break;
            }
        }

        setCategoryButtonState(allCategoriesButton, selectedCategory == null);

        // Chips are added in enum declaration order, not in the order they were found, and only
        // for categories that at least one icon in allIcons has.
        for (IconCategory category : allCategories) {
            if (categories.containsValue(category)) {
                Button button = new Button(requireContext(), null, 0, R.style.CategoryButton);
                button.setText(formatCategoryName(category.name()));
                // The lambda captures this loop's category, so tapping the chip filters to exactly
                // that category.
                button.setOnClickListener(v -> updateCategorySelection(category));
                categoryContainer.addView(button);
                setCategoryButtonState(button, selectedCategory == category);
            }
        }
    }

    private void updateCategorySelection(IconCategory category) {
        // A category and search text are never combined: choosing a category clears the search
        // here, and typing clears the category in the text watcher.
        selectedCategory = category;

        if (selectedCategory != null && !searchText.isEmpty())
            clearSearchText();

        filterIcons();
    }

    public void clearSearchText() {
        searchText = "";
        // Emptying the field also fires the text watcher, which tells the listener there is no
        // search text and filters again.
        searchView.getEditText().setText("");
        searchView.hide();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Listener must be the parent fragment, so this fragment has to be added through that
        // parent's child fragment manager; an activity host or a parent without Listener fails
        // here.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof Listener) {
            listener = (Listener) parentFragment;
        } else {
            throw new RuntimeException("Parent fragment must implement OnIconSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The value set by newInstance is the default, so a missing key keeps it.
            multiSelect = getArguments().getBoolean("multi_select", multiSelect);
            for (String filename : getArguments().getStringArrayList("selected_icons"))
                selectedIconFilenames.put(filename, true);
        }

        // Arrays.asList gives a fixed-size list, which is only read; filteredIcons gets its own
        // copy because filterIcons clears and refills it.
        allIcons = Arrays.asList(IconUtil.getIconNameFilenamePairs());
        filteredIcons = new ArrayList<>(allIcons);
        // This matches the select-all row that filterIcons adds, so the first render in
        // multi-select mode already has it at position 0.
        if (multiSelect)
            filteredIcons.add(0, new Pair<>("", getString(R.string.all_markers)));
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Single-select mode uses the layout's own toolbar, so the activity's action bar is hidden
        // here and shown again in onDestroyView. The cast requires a MainActivity host.
        ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        if (!multiSelect && actionBar != null) {
            actionBar.hide();
        }

        View view = inflater.inflate(R.layout.fragment_marker_icon_selection, container, false);
        iconListView = view.findViewById(R.id.icon_list);
        categoryContainer = view.findViewById(R.id.category_container);

        Resources.Theme theme = requireContext().getTheme();

        androidx.appcompat.widget.Toolbar toolbar = view.findViewById(R.id.toolbar);
        if (multiSelect) {
            toolbar.setVisibility(View.GONE);
        } else {
            TypedValue typedValue = new TypedValue();
            // The back arrow takes the theme's colorAccent. mutate gives this drawable its own
            // state, so the tint does not reach other users of the same resource.
            theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
            Drawable backIcon = requireContext().getDrawable(R.drawable.abc_ic_ab_back_material);
            if (backIcon != null) {
                backIcon = backIcon.mutate();
                DrawableCompat.setTint(backIcon, typedValue.data);
                toolbar.setNavigationIcon(backIcon);
            }
            toolbar.setNavigationOnClickListener(v -> navigateBack(v));
        }

        // This button is built before updateCategoryChips runs, because that method sets its state
        // and keeps it as child 0.
        allCategoriesButton = new Button(requireContext(), null, 0, R.style.CategoryButton);
        allCategoriesButton.setText(getString(R.string.all_markers));
        Drawable drawable = requireContext().getDrawable(R.drawable.category_button_check_mark);
        allCategoriesButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        allCategoriesButton.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.spacing_md));
        allCategoriesButton.setPadding(
                getResources().getDimensionPixelSize(R.dimen.spacing_xl),
                getResources().getDimensionPixelSize(R.dimen.spacing_md),
                getResources().getDimensionPixelSize(R.dimen.spacing_xl),
                getResources().getDimensionPixelSize(R.dimen.spacing_md)
        );
        allCategoriesButton.setSelected(true);
        allCategoriesButton.setOnClickListener(v -> selectAllCategories(v));
        categoryContainer.addView(allCategoriesButton);
        // searchText is still empty here, so this shows the row and adds a chip for each category
        // found in allIcons.
        updateCategoryChips();

        // The row switches and both search widgets are created with this Material 3 dark theme
        // wrapper rather than the fragment's context.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getContext(), R.style.Theme_Material3_Dark);

        iconDataAdapter = new ArrayAdapter<Pair<String, String>>(requireContext(), R.layout.list_item_icon_selection, R.id.text1, filteredIcons) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // super.getView reuses convertView or inflates list_item_icon_selection and fills
                // text1 from the item's toString; the code below then overwrites that text with
                // the display name.
                ViewGroup itemLayout = (ViewGroup) super.getView(position, convertView, parent);
                ImageView iconView = itemLayout.findViewById(R.id.icon);
                TextView textView = itemLayout.findViewById(R.id.text1);
                TextView descriptionText = itemLayout.findViewById(R.id.text2);
                ImageView checkMark = itemLayout.findViewById(R.id.check_mark);

                descriptionText.setVisibility(View.GONE);
                itemLayout.setBackgroundColor(ThemeUtil.getColor(theme, R.attr.bgPrimary));

                // A recycled row may already hold the switch added earlier, found by its "switch"
                // tag. The switch is created only once per row view and only in multi-select mode.
                MaterialSwitch toggle = (MaterialSwitch) itemLayout.findViewWithTag("switch");
                if (toggle == null) {
                    if (multiSelect) {
                        toggle = new MaterialSwitch(contextThemeWrapper);
                        toggle.setLayoutParams(new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT));
                        toggle.setTag("switch");
                        ThemeUtil.setMaterialSwitchColors(getContext(), theme, toggle);
                        itemLayout.addView(toggle);
                    }
                } else if (!multiSelect)
                    toggle.setVisibility(View.GONE);

                // The old listener is removed before setChecked below, or binding a recycled row
                // would fire the previous row's listener and change that icon's selection.
                if (toggle != null)
                    toggle.setOnCheckedChangeListener(null);

                Pair<String, String> icon = getItem(position);
                if (icon != null) {
                    String filename = icon.first;
                    textView.setText(icon.second);

                    try {
                        // Icons are requested at size 80. A null bitmap or any exception clears
                        // the image, so a recycled row never keeps the previous icon.
                        Bitmap bitmap = IconUtil.getIconForMarkerCreation(filename, 80);
                        if (bitmap != null) {
                            iconView.setImageBitmap(bitmap);
                        } else {
                            iconView.setImageDrawable(null);
                        }
                    } catch (Exception e) {
                        iconView.setImageDrawable(null);
                    }

                    boolean isIconSelected = selectedIconFilenames.containsKey(filename) && Boolean.TRUE.equals(
                            selectedIconFilenames.get(filename));
                    if (!multiSelect) {
                        checkMark.setVisibility(isIconSelected ? View.VISIBLE : View.GONE);
                    } else if (icon.first.isEmpty()) {
                        itemLayout.setBackgroundColor(ThemeUtil.getColor(theme, R.attr.bgSecondary));
                        descriptionText.setVisibility(View.VISIBLE);
                        checkMark.setVisibility(View.GONE);

                        // The select-all switch is on only when every visible icon with a filename
                        // is TRUE in the map; if this row is the only one, it stays on.
                        boolean allSelected = true;
                        for (Pair<String, String> filteredIcon : filteredIcons) {
                            if (!filteredIcon.first.isEmpty()) {
                                if (!Boolean.TRUE.equals(selectedIconFilenames.get(filteredIcon.first))) {
                                    allSelected = false;
                                    break;
                                }
                            }
                        }
                        toggle.setChecked(allSelected);
                        // Writes the new state to every visible icon, not to all of allIcons, then
                        // reports once.
                        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            for (Pair<String, String> filteredIcon : filteredIcons) {
                                if (!filteredIcon.first.isEmpty())
                                    selectedIconFilenames.put(filteredIcon.first, isChecked);
                            }
                            reportSelectionChanged();
                        });
                    } else {
                        checkMark.setVisibility(View.GONE);
                        toggle.setChecked(isIconSelected);
                        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                            // position is the one captured when this row was last bound.
                            Pair<String, String> item = filteredIcons.get(position);
                            // The new state inverts the stored one instead of reading isChecked: a
                            // missing or false entry becomes true, and a true entry becomes false.
                            boolean newSelectedState = !selectedIconFilenames.containsKey(item.first)
                                    || Boolean.FALSE.equals(selectedIconFilenames.get(item.first));
                            selectedIconFilenames.put(item.first, newSelectedState);
                            reportSelectionChanged();
                        });
                    }
                }
                return itemLayout;
            }
        };
        iconListView.setAdapter(iconDataAdapter);

        if (!multiSelect) {
            // The bounds check ignores positions outside the current list. A click replaces the
            // whole map with one TRUE entry, reports a one-item list and redraws, so only that row
            // shows its check mark.
            iconListView.setOnItemClickListener((parent, view1, position, id) -> {
                if (position >= 0 && position < filteredIcons.size()) {
                    Pair<String, String> icon = filteredIcons.get(position);
                    selectedIconFilenames = new HashMap<>();
                    selectedIconFilenames.put(icon.first, true);
                    ArrayList<Pair<String, String>> selectedIcons = new ArrayList<>(1);
                    selectedIcons.add(icon);
                    listener.onIconSelectionChanged(selectedIcons);
                    iconDataAdapter.notifyDataSetChanged();
                }
            });
        }

        ViewGroup searchContainer = view.findViewById(R.id.searchContainer);
        if (multiSelect)
            searchContainer.setBackground(null);

        // Sizes scale with density: at density 2.0 the bar is 112 px high and the posted top
        // margin is 6 px. The posted runnable runs after this method returns, so it changes the
        // params set below instead of being replaced by them.
        SearchBar searchBar = new SearchBar(contextThemeWrapper);
        final float scale = getResources().getDisplayMetrics().density;
        searchBar.post(() -> {
            ViewGroup.LayoutParams layoutParams = searchBar.getLayoutParams();
            int margin = (int) (3 * scale);
            ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = margin;
            searchBar.setLayoutParams(layoutParams);
        });
        searchBar.setLayoutParams(new androidx.appcompat.widget.Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (56 * scale)
        ));
        searchBar.setHint(R.string.marker_icon_search_hint);
        searchView = new SearchView(contextThemeWrapper);
        searchContainer.addView(searchBar);
        searchContainer.addView(searchView);

        // Multi-select mode uses the secondary background for the bar and the expanded toolbar,
        // and it also removes the container's background above.
        int searchViewColor = ThemeUtil.getColor(theme, multiSelect ? R.attr.bgSecondary : R.attr.bgPrimary);
        searchBar.setBackgroundTintList(ColorStateList.valueOf(searchViewColor));

        int colorTextQuaternary = ThemeUtil.getColor(theme, R.attr.textQuaternary);
        // Tints the bar's direct children: TextViews get the quaternary hint color, and
        // ImageButtons are filtered to the same color.
        for (int i = 0; i < searchBar.getChildCount(); i++) {
            View child = searchBar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textView = (TextView) child;
                textView.setHintTextColor(colorTextQuaternary);
            }

            // Set icon colors
            if (child instanceof ImageButton) {
                ((ImageButton) child).setColorFilter(colorTextQuaternary, android.graphics.PorterDuff.Mode.SRC_IN);
            }
        }

        // Starts collapsed; tapping the bar opens it through openSearch, and setupWithSearchBar
        // links the two widgets.
        searchView.hide();

        searchBar.setOnClickListener(v -> openSearch(v));

        searchView.setupWithSearchBar(searchBar);
        EditText editText = searchView.getEditText();

        // While the view is showing or shown, its toolbar gets the bar's background. In any other
        // state the field is emptied, and the text watcher then drops the search filter and brings
        // the chips back.
        SearchView.TransitionListener transitionListener = (searchViewLocal, previousState, newState) -> {
            if (newState == SearchView.TransitionState.SHOWING || newState == SearchView.TransitionState.SHOWN)
                searchViewLocal.getToolbar().setBackground(new ColorDrawable(searchViewColor));
            else
                editText.setText("");
        };
        searchView.addTransitionListener(transitionListener);
        // Deferred to the message queue. Direct ImageButton children of the search toolbar get the
        // quaternary color, and ImageButtons one group deeper get textBrandPrimary.
        searchView.post(() -> {
            ViewGroup searchToolbar = searchView.getToolbar();
            for (int i = 0; i < searchToolbar.getChildCount(); i++) {
                View v = searchToolbar.getChildAt(i);

                if (v instanceof ImageButton)
                    ((ImageButton) v).setColorFilter(colorTextQuaternary, android.graphics.PorterDuff.Mode.SRC_IN);

                if (v instanceof ViewGroup) {
                    ViewGroup vg = (ViewGroup) v;
                    for (int j = 0; j < vg.getChildCount(); j++) {
                        View v2 = vg.getChildAt(j);
                        if (v2 instanceof ImageButton) {
                            ((ImageButton) v2).setColorFilter(ThemeUtil.getColor(theme, R.attr.textBrandPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
                        }
                    }
                }
            }
        });
        editText.setHintTextColor(colorTextQuaternary);
        editText.setTextColor(ThemeUtil.getColor(theme, R.attr.textPrimary));
        // setTextCursorDrawable exists only from API 29 (Q), so the call sits behind this version
        // check and in a separate class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            SearchFieldHelper.clearCursorDrawable(editText);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Cancels the report queued by the previous keystroke, so only text left unchanged
                // for 2000 ms is reported; typing "h", "hy" and "hyd" quickly sends one event, for
                // "hyd".
                if (searchRunnable != null)
                    searchHandler.removeCallbacks(searchRunnable);

                String text = charSequence.toString().toLowerCase(Locale.getDefault());
                // Tells the parent whether any search text is present, on every change, including
                // clearing the field.
                listener.onSearchTextChanged(!text.isEmpty());

                // Typing drops a selected category. This filters once with the old text before the
                // new text is stored below.
                if (!text.isEmpty() && selectedCategory != null)
                    updateCategorySelection(null);

                searchText = text;
                // Filtering happens at once; only the analytics report waits.
                filterIcons();

                // Report the search to analytics once typing has paused
                searchRunnable = () -> {
                    // Each runnable captures its own keystroke's text, and empty text sends
                    // nothing.
                    if (!text.isEmpty()) {
                        HashMap<String, String> properties = new HashMap<>();
                        properties.put("search_text", text);
                        Active911Singleton.getInstance().sendCustomMixpanelEvent(
                                "Alert/Mapping/MapMarkers/Searched", properties
                        );
                    }
                };
                searchHandler.postDelayed(searchRunnable, 2000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Mirrors onCreateView, which hid the action bar only in single-select mode.
        ActionBar actionBar = ((MainActivity) requireActivity()).getSupportActionBar();
        if (!multiSelect && actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Replaces allIcons and sets each listed filename to false before marking
     * selectedCustomMarkerIcons true, so an icon selected earlier but missing from the new array
     * becomes unselected. Entries for filenames outside the new list stay as they were. The method
     * uses the adapter and the chip row, so it must run after onCreateView.
     */
    public void updateSelection(List<Pair<String, String>> allIcons, Pair<String, String>[] selectedCustomMarkerIcons) {
        this.allIcons = allIcons;
        for (final Pair<String, String> icon : allIcons)
            selectedIconFilenames.put(icon.first, false);

        for (final Pair<String, String> icon : selectedCustomMarkerIcons)
            selectedIconFilenames.put(icon.first, true);

        filterIcons();
        iconDataAdapter.notifyDataSetChanged();
        updateCategoryChips();
    }

    /**
     * Implemented by the parent fragment, which onAttach checks.
     */
    public interface Listener {
        /**
         * Receives the selected icons in allIcons order; in single-select mode the list holds
         * exactly one.
         */
        public void onIconSelectionChanged(List<Pair<String, String>> icons);

        /**
         * hasText is true while the search field holds any text.
         */
        public void onSearchTextChanged(boolean hasText);
    }
}
