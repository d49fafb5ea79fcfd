/*
 * Immutable descriptor of a file resource held by a location: id, extension, size, title, details
 * and file path, passed between components as a Parcel.
 */
package com.brilazo.app.model.type;

import android.os.Parcel;
import android.os.Parcelable;

public class Active911Resource implements Parcelable {
    public final int id, size;
    public final String extension, title, details, filepath;

    public Active911Resource(int id, String extension, int size, String title, String details, String filepath) {
        this.id = id;
        this.extension = extension;
        this.size = size;
        this.title = title;
        this.details = details;
        this.filepath = filepath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order mirrors the Parcel constructor's reads, with the int size between two
        // strings; changing one side alone would shift every later field.
        dest.writeInt(id);
        dest.writeString(extension);
        dest.writeInt(size);
        dest.writeString(title);
        dest.writeString(details);
        dest.writeString(filepath);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them.
     */
    public Active911Resource(Parcel in) {
        id = in.readInt();
        extension = in.readString();
        size = in.readInt();
        title = in.readString();
        details = in.readString();
        filepath = in.readString();
    }

    public static final Parcelable.Creator<Active911Resource> CREATOR = new Parcelable.Creator<Active911Resource>() {
        @Override
        public Active911Resource createFromParcel(Parcel parcel) {
            return new Active911Resource(parcel);
        }

        @Override
        public Active911Resource[] newArray(int i) {
            return new Active911Resource[i];
        }
    };
}
