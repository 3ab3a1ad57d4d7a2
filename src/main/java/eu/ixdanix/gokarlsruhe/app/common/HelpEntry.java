/*
 * Holds one help item as a pair of Android resource ids, one for the title and one for the body,
 * plus whether the item is shown expanded. It can be written into a Parcel and rebuilt from one,
 * so entries can travel in a Bundle or an Intent. writeToParcel and the Parcel constructor must
 * use the same field order: title, then body, then the expanded flag stored as a single byte.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import android.os.Parcel;
import android.os.Parcelable;

public class HelpEntry implements Parcelable {
    private int stringResource;
    private int mTitle;
    /**
     * Only UI state. It starts collapsed for a new entry, but a parceled entry keeps its current
     * value.
     */
    private boolean isExpanded = false;

    public HelpEntry(int stringTitle, int stringResource) {
        this.stringResource = stringResource;
        mTitle = stringTitle;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any nonzero byte restores
     * expanded as true.
     */
    protected HelpEntry(Parcel in) {
        mTitle = in.readInt();
        stringResource = in.readInt();
        isExpanded = in.readByte() != 0;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTitle);
        dest.writeInt(stringResource);
        dest.writeByte((byte) (isExpanded ? 1 : 0));
    }

    public static final Parcelable.Creator<HelpEntry> CREATOR = new Parcelable.Creator<HelpEntry>() {
        @Override
        public HelpEntry createFromParcel(Parcel in) {
            return new HelpEntry(in);
        }

        @Override
        public HelpEntry[] newArray(int size) {
            return new HelpEntry[size];
        }
    };

    public int getTitle() {
        return mTitle;
    }

    public int getStringResource() {
        return stringResource;
    }
}
