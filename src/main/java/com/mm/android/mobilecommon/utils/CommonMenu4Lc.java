/*
 * Describes one menu button by four resource ids: text, text appearance, background drawable and
 * colour. It implements Parcelable, so buttons can be put in a Bundle. writeToParcel and the
 * Parcel constructor handle the same four ints in the same order.
 */
package com.mm.android.mobilecommon.utils;

import android.os.Parcel;
import android.os.Parcelable;

/** One button of a {@link com.mm.android.mobilecommon.dialog.CommonMenuDialog}: text, style, background and colour ids. */
public class CommonMenu4Lc implements Parcelable {
    private int stringId;
    private int textAppearance;
    private int drawId;
    private int colorId;

    public CommonMenu4Lc() {
    }

    /**
     * Reads the ints in the order writeToParcel wrote them; changing one side without the other
     * mixes up the ids.
     */
    protected CommonMenu4Lc(Parcel in) {
        stringId = in.readInt();
        textAppearance = in.readInt();
        drawId = in.readInt();
        colorId = in.readInt();
    }

    public int getStringId() { return stringId; }
    public void setStringId(int stringId) { this.stringId = stringId; }
    public int getTextAppearance() { return textAppearance; }
    public void setTextAppearance(int textAppearance) { this.textAppearance = textAppearance; }
    public int getDrawId() { return drawId; }
    public void setDrawId(int drawId) { this.drawId = drawId; }
    public int getColorId() { return colorId; }
    public void setColorId(int colorId) { this.colorId = colorId; }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(stringId);
        dest.writeInt(textAppearance);
        dest.writeInt(drawId);
        dest.writeInt(colorId);
    }

    /**
     * Parcelable requires this static CREATOR field; Android uses it to rebuild instances from a
     * Parcel.
     */
    public static final Creator<CommonMenu4Lc> CREATOR = new Creator<CommonMenu4Lc>() {
        @Override
        public CommonMenu4Lc createFromParcel(Parcel in) {
            return new CommonMenu4Lc(in);
        }

        @Override
        public CommonMenu4Lc[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new CommonMenu4Lc[size];
        }
    };
}
