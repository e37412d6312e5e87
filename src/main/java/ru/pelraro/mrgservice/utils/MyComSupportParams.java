/*
 * Carries one support-screen request through an Android Parcel, so it can travel in an Intent or a
 * fragment's arguments. The fields are written and read in one fixed order: code, category,
 * language, then fullscreen as an int.
 */
package ru.pelraro.mrgservice.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the host app asks of one opening of the support screen. Each text may be null.
 */
public class MyComSupportParams implements Parcelable {

    private final String code;
    private final String category;
    private final String localizationLanguage;
    private final boolean fullscreen;

    public MyComSupportParams(String code, String category, String localizationLanguage, boolean fullscreen) {
        this.code = code;
        this.category = category;
        this.localizationLanguage = localizationLanguage;
        this.fullscreen = fullscreen;
    }

    public String getCode() {
        return code;
    }

    public String getCategory() {
        return category;
    }

    public String getLocalizationLanguage() {
        return localizationLanguage;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public int describeContents() {
        // Zero because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(category);
        dest.writeString(localizationLanguage);
        // Stored as 1 or 0; createFromParcel treats only 1 as true.
        dest.writeInt(fullscreen ? 1 : 0);
    }

    public static final Creator<MyComSupportParams> CREATOR = new Creator<MyComSupportParams>() {
        @Override
        public MyComSupportParams createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings and the int are read
            // back in exactly the order writeToParcel wrote them.
            return new MyComSupportParams(in.readString(), in.readString(), in.readString(), in.readInt() == 1);
        }

        @Override
        public MyComSupportParams[] newArray(int size) {
            return new MyComSupportParams[size];
        }
    };
}
