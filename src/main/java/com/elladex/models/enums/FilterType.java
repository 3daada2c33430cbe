/*
 * Ties each filter constant to a wire string that both getFilterName and toString return; for
 * example, AllAsset gives all-assets. Enum.valueOf still needs the constant name, such as
 * AllAsset.
 */
package com.elladex.models.enums;

public enum FilterType
{
    AllAsset("all-assets"),
    MyAsset("my-assets"),
    Query("Query"),
    Category("Category");

    private String filterName;

    FilterType(String filterName)
    {
        this.filterName = filterName;
    }

    public String getFilterName()
    {
        return filterName;
    }

    @Override
    public String toString()
    {
        return filterName;
    }
}
