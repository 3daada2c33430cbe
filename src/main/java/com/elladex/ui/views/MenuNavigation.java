/*
 * Implements a collapsible navigation panel with a search box, a list of category filters and a
 * list of quick-find results. Each edit stores the text in mQuery. Once it reaches
 * MIN_QUERY_LENGTH the listener's onQuickFind runs, and the host is expected to answer with
 * setResults, which swaps the filter list for the results list. Shorter text swaps them back.
 * Choosing a category clears the search, collapses the panel and reports a FilterType through
 * onFilterChanged. setCategories must run before any filter tap or changeCategory call, because it
 * creates mFiltersAdapter.
 */
package com.elladex.ui.views;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elladex.R;
import com.elladex.adapters.FiltersAdapter;
import com.elladex.adapters.QuickFindAdapter;
import com.elladex.listeners.ViewExpandCollapseListener;
import com.elladex.models.AssetCategory;
import com.elladex.models.enums.FilterType;
import com.elladex.utils.LayoutUtils;
import com.elladex.utils.MiscUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuNavigation extends RelativeLayout {
    /**
     * Inherits the expand/collapse callbacks that show and hide fire when their animations end.
     */
    public interface NavigationListener extends ViewExpandCollapseListener {
        void onQuickFind(String query);

        void onResultClicked(String symbol);

        void onQuery(String query);

        void onQueryCleared();

        void onFilterChanged(FilterType type, AssetCategory category, boolean doSearch);
    }

    /**
     * Example: "a" keeps the filters showing, while "ab" triggers a quick find.
     */
    protected static final int MIN_QUERY_LENGTH = 2;

    private ViewGroup vgNavigationContainer;
    private ViewGroup vgFiltersContainer;
    private ViewGroup vgResultsContainer;
    private EditText editSearch;
    private Button btnSearch;
    private ListView lvFilters;
    private ListView lvResults;
    private TextView txtNoResults;
    private TextView txtShowAllResults;
    private TextView txtSearchIcon;
    private Context mContext;
    private LayoutInflater mInflater = null;
    private FiltersAdapter mFiltersAdapter;
    private QuickFindAdapter mQuickFindAdapter;
    /**
     * Item clicks look up symbols here by row position, so this must be the same list handed to
     * mQuickFindAdapter; setResults assigns both.
     */
    private List<String> mResultSymbols = new ArrayList<>();
    private ArrayList<AssetCategory> mCategories = new ArrayList<>();
    private String mQuery = "";
    /**
     * Set as soon as show or hide is called, not when the animation finishes.
     */
    private boolean mIsShowing;
    private NavigationListener mListener;

    public MenuNavigation(Context context) {
        super(context);
        init(context, null);
    }

    public MenuNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MenuNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Reports the panel's own expanded flag instead of View visibility, matching what toggle uses.
     */
    @Override
    public boolean isShown() {
        return mIsShowing;
    }

    public void setNavigationListener(NavigationListener value) {
        mListener = value;
    }

    public void show() {
        // The view is made visible before expanding so the animation can be seen; the listener
        // hears onViewExpanded only after it ends.
        setVisibility(View.VISIBLE);
        LayoutUtils.expand(vgNavigationContainer, mContext, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListener != null)
                    mListener.onViewExpanded(MenuNavigation.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, 0);
        mIsShowing = true;
    }

    /**
     * doChange decides whether the listener gets onViewCollapsed; the view's own visibility is
     * left unchanged.
     */
    public void hide(boolean doChange) {
        LayoutUtils.collapse(vgNavigationContainer, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mListener != null && doChange)
                    mListener.onViewCollapsed(MenuNavigation.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mIsShowing = false;
    }

    public void toggle() {
        if (mIsShowing)
            hide(true);
        else show();
    }

    private boolean isQueryValid() {
        return mQuery.length() >= MIN_QUERY_LENGTH;
    }

    /**
     * Zero symbols shows the "no results" text, one to four shows only the list, and more than
     * four also shows the "show all" link. Example: 7 symbols puts "7" in that link and fills the
     * list with all 7.
     */
    public void setResults(List<String> symbols) {
        mResultSymbols = symbols;
        vgFiltersContainer.setVisibility(View.GONE);
        vgResultsContainer.setVisibility(View.VISIBLE);

        if (symbols.size() == 0) {
            txtShowAllResults.setVisibility(View.GONE);
            txtSearchIcon.setVisibility(View.GONE);
            txtNoResults.setVisibility(View.VISIBLE);
            lvResults.setVisibility(View.GONE);
        } else {
            if (symbols.size() > 4) {
                setAllResultText(symbols.size());
                txtShowAllResults.setVisibility(View.VISIBLE);
                txtSearchIcon.setVisibility(View.VISIBLE);
            } else {
                txtShowAllResults.setVisibility(View.GONE);
                txtSearchIcon.setVisibility(GONE);
            }
            // The adapter gets the current query along with the symbols, as it did at init.
            mQuickFindAdapter.setData(mQuery, symbols);
            mQuickFindAdapter.notifyDataSetChanged();
            txtNoResults.setVisibility(View.GONE);
            lvResults.setVisibility(View.VISIBLE);
        }
    }

    public void setCategories(ArrayList<AssetCategory> assetCategories) {
        // The list is kept for click lookups, and a fresh adapter is built each time it is
        // replaced.
        mCategories = assetCategories;
        mFiltersAdapter = new FiltersAdapter(mContext, mCategories);
        lvFilters.setAdapter(mFiltersAdapter);
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.menu_navigation, this, true);

        if (isInEditMode()) return;

        // mContext is set only after the edit-mode return, so in the preview it stays null.
        mContext = context;
        editSearch = findViewById(R.id.editSearch);
        btnSearch = findViewById(R.id.btnSearch);
        vgNavigationContainer = findViewById(R.id.vgNavigationContainer);
        vgFiltersContainer = findViewById(R.id.vgFiltersContainer);
        vgResultsContainer = findViewById(R.id.vgResultsContainer);
        txtNoResults = findViewById(R.id.txtNoResults);
        txtShowAllResults = findViewById(R.id.txtShowAllResults);
        txtSearchIcon = findViewById(R.id.txtSearchIcon);
        lvResults = findViewById(R.id.lvResults);
        lvResults.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvFilters = findViewById(R.id.lvFilters);
        lvFilters.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvFilters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                changeCategory(mCategories.get(position));
            }
        });

        // The panel starts collapsed with the results hidden, so the filters are what shows first.
        vgResultsContainer.setVisibility(View.GONE);
        hide(true);

        mQuickFindAdapter = new QuickFindAdapter(mContext);
        // The adapter starts with the initial text and the empty result list, so the results list
        // has no rows.
        mQuickFindAdapter.setData(editSearch.getText().toString(), mResultSymbols);
        lvResults.setAdapter(mQuickFindAdapter);
        lvResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListener.onResultClicked(mResultSymbols.get(position));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The whole view goes GONE 700 ms after a pick, without calling hide, so
                        // mIsShowing keeps its value.
                        setVisibility(GONE);
                    }
                }, 700);
            }
        });
        lvResults.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change in scroll state, including the start of a drag, hides the keyboard.
                LayoutUtils.hideSoftKeyboard(mContext, editSearch);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // mQuery is updated before the length check so isQueryValid sees the new text;
                // every edit at or past the threshold sends a new quick find.
                mQuery = s.toString();

                if (isQueryValid()) {
                    // The search button turns into a close icon while a valid query is present,
                    // which matches its click handler below.
                    btnSearch.setText(R.string.icon_close_x);
                    mListener.onQuickFind(s.toString());
                } else {
                    btnSearch.setText(R.string.icon_search);
                    clearResults();
                }
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // With a valid query and at least one result the full search runs and false is
                // returned, leaving the action to default handling; otherwise the action is
                // consumed and nothing else happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (isQueryValid() && mResultSymbols.size() != 0) {
                        doSearch();
                    } else handled = true;
                }
                return handled;
            }
        });
        txtShowAllResults.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });
        btnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button clears the query only while it shows the close icon; with a short
                // query a tap does nothing.
                if (!isQueryValid()) return;
                clearSearch();
            }
        });
    }

    public void changeCategory(final AssetCategory category) {
        // Emptying the text runs the TextWatcher, which restores the search icon and the filter
        // list before the panel collapses.
        clearSearch();
        hide(true);

        FilterType type = FilterType.Category;
        // Keys are compared case-insensitively with enum names. Example: a key of "allasset" gives
        // AllAsset, and any key that matches no name stays Category.
        if (category.getKey().equalsIgnoreCase(FilterType.AllAsset.toString()))
            type = FilterType.AllAsset;
        else if (category.getKey().equalsIgnoreCase(FilterType.MyAsset.toString()))
            type = FilterType.MyAsset;

        updateCategory();
        // true asks the host to search with the new filter right away.
        mListener.onFilterChanged(type, category, true);
    }

    public void updateCategory() {
        // Invalidating makes the filter list rebuild its rows so the selection shown follows the
        // new category.
        mFiltersAdapter.notifyDataSetInvalidated();
    }

    private void doSearch() {
        mListener.onQuery(mQuery);
    }

    private void clearSearch() {
        // setText("") fires afterTextChanged, which runs clearResults before the listener hears
        // onQueryCleared.
        editSearch.setText("");
        mListener.onQueryCleared();
    }

    private void clearResults() {
        vgResultsContainer.setVisibility(View.GONE);
        vgFiltersContainer.setVisibility(View.VISIBLE);
    }

    private void setAllResultText(int count) {
        String total = String.valueOf(count);
        HashMap<String, String> keys = new HashMap<>();
        keys.put("TOTAL_COUNT", total);
        // The localized text is built by replacing TOTAL_COUNT with the count.
        String str = MiscUtils.getApp(mContext).getResourceManager().getResourceFormatted(mContext, R.string.mo_show_all_results, keys);
        Spannable textSpan = new SpannableString(str);
        // Only the first occurrence of the count is coloured. Example: count 12 colours the two
        // characters where "12" first appears in the text.
        int totalAt = str.indexOf(total);
        textSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.brand_color)), totalAt, totalAt + total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtShowAllResults.setText(textSpan);
    }
}
