/*
 * Tracks the current asset filter as a FilterType, a search text and a selected category.
 * updateQuery switches to Query mode, updateCategory sets the type and category together, and
 * clearQuery empties the text and derives the type back from the category key.
 */
package com.elladex.models;

import com.elladex.models.enums.FilterType;

public class Filter {

    private FilterType mType;
    private String mQueryValue;
    private AssetCategory mCategory;

    public Filter(FilterType filterType, String queryValue,AssetCategory category){
        mType = filterType;
        mQueryValue = queryValue;
        mCategory = category;
    }

    public FilterType getFilterType(){
        return mType;
    }

    public String getQueryValue(){
        return mQueryValue;
    }

    public AssetCategory getCategory(){
        return mCategory;
    }

    public void updateCategory(FilterType filterType, AssetCategory category) {
        mType = filterType;
        mCategory = category;
    }

    public void updateQuery(String searchValue){
        mType = FilterType.Query;
        mQueryValue = searchValue;
    }

    public void clearQuery(){
        mQueryValue = "";
        // Needs mCategory to be set. Its key is compared case-insensitively with the names
        // FilterType gives AllAsset and MyAsset, and any other key yields Category.
        if (mCategory.getKey().equalsIgnoreCase(FilterType.AllAsset.getFilterName())) {
            mType = FilterType.AllAsset;
        }
        else if (mCategory.getKey().equalsIgnoreCase(FilterType.MyAsset.getFilterName())) {
            mType = FilterType.MyAsset;
        }else {
            mType = FilterType.Category;
        }
    }

}
