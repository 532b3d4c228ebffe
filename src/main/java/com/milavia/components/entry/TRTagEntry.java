/*
 * Wraps a server reply as a status code, a message and a DataBean that holds a list of TagEntry
 * items, all filled through setters. The Parcel form nests three levels. TRTagEntry writes code,
 * then the DataBean as a Parcelable, then msg. DataBean writes its list as a typed list. Each
 * TagEntry writes its eight fields. Every Parcel constructor reads back in the same order as its
 * writeToParcel, so a field added at any level must be added to both methods.
 */
package com.milavia.components.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TRTagEntry implements Parcelable {

    /**
     * code and msg come from the reply envelope; data carries the payload.
     */
    private int code;
    private DataBean data;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Returns the String msg field under a declared Object type.
     */
    public Object getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        // writeParcelable records the class name before the contents, and a null data is written
        // as a null marker that reads back as null.
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.msg);
    }

    /**
     * Fields stay 0 or null until the setters fill them.
     */
    public TRTagEntry() {
    }

    /**
     * The field order must match writeToParcel: int, Parcelable, string.
     */
    protected TRTagEntry(Parcel in) {
        this.code = in.readInt();
        // DataBean's class loader resolves the class name that writeParcelable stored.
        this.data = in.readParcelable(DataBean.class.getClassLoader());
        this.msg = in.readString();
    }

    /**
     * Rebuilds the outer wrapper from a Parcel.
     */
    public static final Parcelable.Creator<TRTagEntry> CREATOR = new Parcelable.Creator<TRTagEntry>() {
        @Override
        public TRTagEntry createFromParcel(Parcel source) {
            return new TRTagEntry(source);
        }

        @Override
        public TRTagEntry[] newArray(int size) {
            return new TRTagEntry[size];
        }
    };

    /**
     * The payload level, which holds only the tag list.
     */
    public static class DataBean implements Parcelable {
        private List<TagEntry> list;

        public List<TagEntry> getList() {
            return list;
        }

        public void setList(List<TagEntry> list) {
            this.list = list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the size and then each element through its own writeToParcel.
            // A null list is written as -1, and createTypedArrayList turns that back into null.
            dest.writeTypedList(this.list);
        }

        /**
         * The list stays null until setList is called.
         */
        public DataBean() {
        }

        protected DataBean(Parcel in) {
            // Uses TagEntry.CREATOR directly, so no class name is stored per element and every
            // element must be a TagEntry.
            this.list = in.createTypedArrayList(TagEntry.CREATOR);
        }

        /**
         * Rebuilds the payload from a Parcel.
         */
        public static final Parcelable.Creator<DataBean> CREATOR = new Parcelable.Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new DataBean(source);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };

        /**
         * One tag: its id, name, description, icon and color text, plus three int counters.
         */
        public static class TagEntry implements Parcelable {

            private int tagId;
            private String tagName;
            private String tagDesc;
            private String tagIcon;
            private String tagColor;
            private int tagVisits;
            private int tagSearchs;
            private int tagUseTimes;

            public int getTagId() {
                return tagId;
            }

            public void setTagId(int tagId) {
                this.tagId = tagId;
            }

            public String getTagName() {
                return tagName;
            }

            public void setTagName(String tagName) {
                this.tagName = tagName;
            }

            public String getTagDesc() {
                return tagDesc;
            }

            public void setTagDesc(String tagDesc) {
                this.tagDesc = tagDesc;
            }

            public String getTagIcon() {
                return tagIcon;
            }

            public void setTagIcon(String tagIcon) {
                this.tagIcon = tagIcon;
            }

            public String getTagColor() {
                return tagColor;
            }

            public void setTagColor(String tagColor) {
                this.tagColor = tagColor;
            }

            public int getTagVisits() {
                return tagVisits;
            }

            public void setTagVisits(int tagVisits) {
                this.tagVisits = tagVisits;
            }

            public int getTagSearchs() {
                return tagSearchs;
            }

            public void setTagSearchs(int tagSearchs) {
                this.tagSearchs = tagSearchs;
            }

            public int getTagUseTimes() {
                return tagUseTimes;
            }

            public void setTagUseTimes(int tagUseTimes) {
                this.tagUseTimes = tagUseTimes;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Order is one int, four strings, then three ints; the Parcel constructor must
                // read the same sequence.
                dest.writeInt(this.tagId);
                dest.writeString(this.tagName);
                dest.writeString(this.tagDesc);
                dest.writeString(this.tagIcon);
                dest.writeString(this.tagColor);
                dest.writeInt(this.tagVisits);
                dest.writeInt(this.tagSearchs);
                dest.writeInt(this.tagUseTimes);
            }

            /**
             * Fields stay null or 0 until set.
             */
            public TagEntry() {
            }

            /**
             * Mirrors writeToParcel field by field.
             */
            protected TagEntry(Parcel in) {
                this.tagId = in.readInt();
                this.tagName = in.readString();
                this.tagDesc = in.readString();
                this.tagIcon = in.readString();
                this.tagColor = in.readString();
                this.tagVisits = in.readInt();
                this.tagSearchs = in.readInt();
                this.tagUseTimes = in.readInt();
            }

            /**
             * Referenced by DataBean's typed-list read.
             */
            public static final Creator<TagEntry> CREATOR = new Creator<TagEntry>() {
                @Override
                public TagEntry createFromParcel(Parcel source) {
                    return new TagEntry(source);
                }

                @Override
                public TagEntry[] newArray(int size) {
                    return new TagEntry[size];
                }
            };
        }
    }
}
