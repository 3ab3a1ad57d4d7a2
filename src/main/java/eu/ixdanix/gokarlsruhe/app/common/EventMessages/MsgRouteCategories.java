/*
 * Carries a list of MCategory values; the constructor and setter keep the caller's list reference
 * rather than a copy, and the field is package-private, not private.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

import eu.ixdanix.gokarlsruhe.app.model.MCategory;

import java.util.List;

public class MsgRouteCategories {
    List<MCategory> mCategoryList;

    public MsgRouteCategories(List<MCategory> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }

    public List<MCategory> getCategoryList() {
        return mCategoryList;
    }

    public void setCategoryList(List<MCategory> mCategoryList) {
        this.mCategoryList = mCategoryList;
    }
}
