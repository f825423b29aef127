/*
 * Options for the file picker, passed between components as a Parcelable. Builder sets fields on
 * one instance and build returns it, so callers chain the setters and then call build. The parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, with each
 * boolean stored as one byte.
 */
package com.dalroria.filepicker.config;

import android.os.Parcel;
import android.os.Parcelable;

public class Configurations implements Parcelable {

    /**
     * Every flag defaults to false, and maxSelection to 0, unless a setter changes it.
     */
    public boolean checkPermission;
    public int maxSelection;
    public boolean skipZeroSizeFiles;
    /**
     * Starts as an empty array rather than null.
     */
    public String[] suffixes = new String[0];
    public boolean videoCapture;
    public boolean imageCapture;
    public boolean showImages;
    public boolean showVideos;
    public boolean showAudios;
    public boolean showFiles;

    public Configurations() {
    }

    /**
     * Reads the fields back in writeToParcel's order. A new field must take the same slot in both
     * methods, or every later field reads the wrong bytes.
     */
    protected Configurations(Parcel in) {
        // A non-zero byte means true.
        checkPermission = in.readByte() != 0;
        maxSelection = in.readInt();
        skipZeroSizeFiles = in.readByte() != 0;
        suffixes = in.createStringArray();
        videoCapture = in.readByte() != 0;
        imageCapture = in.readByte() != 0;
        showImages = in.readByte() != 0;
        showVideos = in.readByte() != 0;
        showAudios = in.readByte() != 0;
        showFiles = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (checkPermission ? 1 : 0));
        dest.writeInt(maxSelection);
        dest.writeByte((byte) (skipZeroSizeFiles ? 1 : 0));
        // Written as a length followed by the strings, so createStringArray rebuilds the same
        // number of entries.
        dest.writeStringArray(suffixes);
        dest.writeByte((byte) (videoCapture ? 1 : 0));
        dest.writeByte((byte) (imageCapture ? 1 : 0));
        dest.writeByte((byte) (showImages ? 1 : 0));
        dest.writeByte((byte) (showVideos ? 1 : 0));
        dest.writeByte((byte) (showAudios ? 1 : 0));
        dest.writeByte((byte) (showFiles ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android rebuilds the object from a parcel through this field, which must be public, static
     * and named CREATOR.
     */
    public static final Creator<Configurations> CREATOR = new Creator<Configurations>() {
        @Override
        public Configurations createFromParcel(Parcel in) {
            return new Configurations(in);
        }

        @Override
        public Configurations[] newArray(int size) {
            return new Configurations[size];
        }
    };

    /**
     * Holds one instance made up front. build returns that same object, so calling a setter after
     * build also changes the object already returned.
     */
    public static class Builder {
        public Configurations configs = new Configurations();

        public Builder setCheckPermission(boolean checkPermission) {
            configs.checkPermission = checkPermission;
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            configs.maxSelection = maxSelection;
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skipZeroSizeFiles) {
            configs.skipZeroSizeFiles = skipZeroSizeFiles;
            return this;
        }

        /**
         * Stores the varargs array as given, e.g. setSuffixes("pdf", "doc") stores a two-element
         * array and setSuffixes() stores an empty one.
         */
        public Builder setSuffixes(String... suffixes) {
            configs.suffixes = suffixes;
            return this;
        }

        public Builder enableVideoCapture(boolean videoCapture) {
            configs.videoCapture = videoCapture;
            return this;
        }

        public Builder enableImageCapture(boolean imageCapture) {
            configs.imageCapture = imageCapture;
            return this;
        }

        public Builder setShowImages(boolean showImages) {
            configs.showImages = showImages;
            return this;
        }

        public Builder setShowVideos(boolean showVideos) {
            configs.showVideos = showVideos;
            return this;
        }

        public Builder setShowAudios(boolean showAudios) {
            configs.showAudios = showAudios;
            return this;
        }

        public Builder setShowFiles(boolean showFiles) {
            configs.showFiles = showFiles;
            return this;
        }

        public Configurations build() {
            return configs;
        }
    }
}
