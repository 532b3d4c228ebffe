/*
 * An immutable width-and-height pair with value equality, a "WxH" text form, a lenient string
 * parser and a Parcel round-trip. toString writes a form that parseSize reads back.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

import com.milavia.components.utils.StringUtils2;

public final class TRSize implements Parcelable {

    private final int mWidth;
    private final int mHeight;

    public TRSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object obj) {
        // Entries are equal only when both width and height match, and a null argument or another
        // type gives false.
        if (obj == null) return false;
        if (this == obj) return true;
        if (obj instanceof TRSize) {
            TRSize other = (TRSize) obj;
            return (mWidth == other.mWidth && mHeight == other.mHeight);
        }
        return false;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    /**
     * Looks for '*' first and falls back to 'x'. For example, "640*480" gives 640x480 and
     * "640x480" gives the same size. pos must be above 0, so "x480" has no width and yields 0x0. A
     * blank string, a missing separator or a non-numeric part such as "640x48a" also yields 0x0
     * rather than null.
     */
    public static TRSize parseSize(String sizeString) {
        if (!StringUtils2.isBlankOrNull(sizeString)) {
            int pos = sizeString.indexOf('*');
            if (pos < 0) pos = sizeString.indexOf('x');
            if (pos > 0) {
                try {
                    return new TRSize(Integer.parseInt(sizeString.substring(0, pos)),
                            Integer.parseInt(sizeString.substring(pos + 1)));
                } catch (Exception ignored) {
                }
            }
        }
        return new TRSize(0, 0);
    }

    /**
     * Example: width 1 and height 2 give 0x00010000 ^ 2 = 0x00010002. Rotating stops sizes like
     * 3x5 and 5x3 from colliding the way a plain width ^ height would.
     */
    @Override
    public int hashCode() {
        // width rotated by 16 bits, xor'ed with height
        return mHeight ^ ((mWidth << (Integer.SIZE / 2)) | (mWidth >>> (Integer.SIZE / 2)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Width first, then height, matching the Parcel constructor.
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
    }

    protected TRSize(Parcel in) {
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
    }

    public static final Creator<TRSize> CREATOR = new Creator<TRSize>() {
        @Override
        public TRSize createFromParcel(Parcel source) {
            return new TRSize(source);
        }

        @Override
        public TRSize[] newArray(int size) {
            return new TRSize[size];
        }
    };
}
