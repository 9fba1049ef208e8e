/*
 * Reads a product's id, type, price, title and description from one JSON entry of a details list;
 * absent fields become empty strings, and malformed JSON throws JSONException.
 */
package jp.obririx.android.common.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service reports them.
 */
public class SkuDetails {
    private final String mItemType;
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String itemType, String json) throws JSONException {
        mItemType = itemType;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        // The type the JSON reports, kept apart from the item type the caller passes in.
        mType = o.optString("type");
        // Kept as text exactly as reported, since nothing here parses it.
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
