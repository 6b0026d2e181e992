/*
 * A Parcelable holder of texts and options that are moved between components as a Parcel. It
 * carries category, text, extra parameter, code, localisation language, a fullscreen flag and
 * error-screen strings. It also carries the headers, texts, themes, buttons and class names for
 * two request dialogs and two write-permission dialogs. Callers fill it through setters and
 * readers use the getters. writeToParcel and the private Parcel constructor must handle the fields
 * in exactly the same order and with matching types, since a Parcel carries no field names.
 */
package ru.pelraro.mrgservice.utils;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

public class MyComSupportParams implements Parcelable {
    /**
     * Defaults for the error screen until setErrorButton, setErrorMessage or setErrorTitle replace
     * them. Every other string field starts as null.
     */
    private static final String ERROR_BUTTON_DEFAULT = "OK";
    private static final String ERROR_MESSAGE_DEFAULT = "Fail to load page";
    private static final String ERROR_TITLE_DEFAULT = "Connection error";

    /**
     * Starts at the default, so getErrorButton returns text even if no setter ran. A setter can
     * still store null here, and that null is parceled as is.
     */
    private String errorButton = ERROR_BUTTON_DEFAULT;
    private String category;
    /**
     * Null unless setCode stores a value, and the Parcel round trip keeps null as null.
     */
    @Nullable
    private String code;
    private String errorMessage = ERROR_MESSAGE_DEFAULT;
    private String errorTitle = ERROR_TITLE_DEFAULT;
    private String extraParam;
    /**
     * Defaults to false and is parceled as a single byte.
     */
    private boolean fullscreen;
    /**
     * The request strings and the two class names are held exactly as set, with no checks or
     * transformation.
     */
    private String requestRationalActivityClassName;
    private String requestRationalDialogHeader;
    private String requestRationalDialogText;
    /**
     * Has no initialiser, so it reads 0 until its setter runs. It is parceled with writeInt, like
     * requestSettingsDialogTheme.
     */
    private int requestRationalDialogTheme;
    private String requestSettingClassName;
    private String requestSettingsDialogHeader;
    private String requestSettingsDialogText;
    private int requestSettingsDialogTheme;
    private String requestSettingsNegativeButton;
    private String requestSettingsPositiveButton;
    private String requestSettingsToastMessage;
    private String text;
    private String writePermissionRationaleCancelButton;
    private String writePermissionRationaleMessage;
    private String writePermissionRationaleOkButton;
    private String writePermissionRationaleTitle;
    private String writePermissionSettingsCancelButton;
    private String writePermissionSettingsMessage;
    private String writePermissionSettingsSettingsButton;
    private String writePermissionSettingsTitle;
    /**
     * Null until setLocalizationLanguage runs; it is the last value written to the Parcel.
     */
    @Nullable
    private String localizationLanguage;

    /**
     * Sets all four rationale-dialog strings at once. These fields have no single setters, so
     * changing one means passing the other three again.
     */
    public void setWritePermissionRationaleDialogParams(String writePermissionRationaleTitle,
        String writePermissionRationaleMessage,
        String writePermissionRationaleOkButton,
        String writePermissionRationaleCancelButton) {
        this.writePermissionRationaleTitle = writePermissionRationaleTitle;
        this.writePermissionRationaleMessage = writePermissionRationaleMessage;
        this.writePermissionRationaleOkButton = writePermissionRationaleOkButton;
        this.writePermissionRationaleCancelButton = writePermissionRationaleCancelButton;
    }

    /**
     * Same grouped pattern for the four settings-dialog strings, which otherwise have only
     * getters.
     */
    public void setWritePermissionSettingsDialogParams(String writePermissionSettingsTitle,
        String writePermissionSettingsMessage,
        String writePermissionSettingsSettingsButton,
        String writePermissionSettingsCancelButton) {
        this.writePermissionSettingsTitle = writePermissionSettingsTitle;
        this.writePermissionSettingsMessage = writePermissionSettingsMessage;
        this.writePermissionSettingsSettingsButton = writePermissionSettingsSettingsButton;
        this.writePermissionSettingsCancelButton = writePermissionSettingsCancelButton;
    }

    /**
     * Holds a class name as plain text; nothing here checks that such a class exists.
     */
    public void setRequestRationalActivityClassName(String requestRationalActivityClassName) {
        this.requestRationalActivityClassName = requestRationalActivityClassName;
    }

    public String getRequestRationalActivityClassName() {
        return requestRationalActivityClassName;
    }

    public int getRequestRationalDialogTheme() {
        return requestRationalDialogTheme;
    }

    public void setRequestRationalDialogTheme(int requestRationalDialogTheme) {
        this.requestRationalDialogTheme = requestRationalDialogTheme;
    }

    public String getRequestRationalDialogText() {
        return requestRationalDialogText;
    }

    public void setRequestRationalDialogText(String requestRationalDialogText) {
        this.requestRationalDialogText = requestRationalDialogText;
    }

    public String getRequestRationalDialogHeader() {
        return requestRationalDialogHeader;
    }

    public void setRequestRationalDialogHeader(String requestRationalDialogHeader) {
        this.requestRationalDialogHeader = requestRationalDialogHeader;
    }

    public String getRequestSettingClassName() {
        return requestSettingClassName;
    }

    public void setRequestSettingClassName(String requestSettingClassName) {
        this.requestSettingClassName = requestSettingClassName;
    }

    public int getRequestSettingsDialogTheme() {
        return requestSettingsDialogTheme;
    }

    public void setRequestSettingsDialogTheme(int requestSettingsDialogTheme) {
        this.requestSettingsDialogTheme = requestSettingsDialogTheme;
    }

    public String getRequestSettingsDialogText() {
        return requestSettingsDialogText;
    }

    public void setRequestSettingsDialogText(String requestSettingsDialogText) {
        this.requestSettingsDialogText = requestSettingsDialogText;
    }

    public String getRequestSettingsDialogHeader() {
        return requestSettingsDialogHeader;
    }

    public void setRequestSettingsDialogHeader(String requestSettingsDialogHeader) {
        this.requestSettingsDialogHeader = requestSettingsDialogHeader;
    }

    public String getRequestSettingsPositiveButton() {
        return requestSettingsPositiveButton;
    }

    public void setRequestSettingsPositiveButton(String requestSettingsPositiveButton) {
        this.requestSettingsPositiveButton = requestSettingsPositiveButton;
    }

    public String getRequestSettingsNegativeButton() {
        return requestSettingsNegativeButton;
    }

    public void setRequestSettingsNegativeButton(String requestSettingsNegativeButton) {
        this.requestSettingsNegativeButton = requestSettingsNegativeButton;
    }

    public String getRequestSettingsToastMessage() {
        return requestSettingsToastMessage;
    }

    public void setRequestSettingsToastMessage(String requestSettingsToastMessage) {
        this.requestSettingsToastMessage = requestSettingsToastMessage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Replaces a default. Passing null clears the text rather than restoring the default.
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setErrorButton(String errorButton) {
        this.errorButton = errorButton;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorButton() {
        return errorButton;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        this.code = code;
    }

    public void setLocalizationLanguage(@Nullable String localizationLanguage) {
        this.localizationLanguage = localizationLanguage;
    }

    @Nullable
    public String getLocalizationLanguage() {
        return localizationLanguage;
    }

    /**
     * These getters return null until setWritePermissionRationaleDialogParams or
     * setWritePermissionSettingsDialogParams has stored their group.
     */
    @Nullable
    public String getWritePermissionRationaleCancelButton() {
        return writePermissionRationaleCancelButton;
    }

    @Nullable
    public String getWritePermissionRationaleMessage() {
        return writePermissionRationaleMessage;
    }

    @Nullable
    public String getWritePermissionRationaleOkButton() {
        return writePermissionRationaleOkButton;
    }

    @Nullable
    public String getWritePermissionRationaleTitle() {
        return writePermissionRationaleTitle;
    }

    @Nullable
    public String getWritePermissionSettingsCancelButton() {
        return writePermissionSettingsCancelButton;
    }

    @Nullable
    public String getWritePermissionSettingsMessage() {
        return writePermissionSettingsMessage;
    }

    @Nullable
    public String getWritePermissionSettingsSettingsButton() {
        return writePermissionSettingsSettingsButton;
    }

    @Nullable
    public String getWritePermissionSettingsTitle() {
        return writePermissionSettingsTitle;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order: code, then the rationale and settings dialog strings, the two class names, the
     * eight write-permission strings and the two themes. After those come the three error strings,
     * category, text, extraParam, the fullscreen byte and localizationLanguage. A new field must
     * go at the same position here and in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.requestRationalDialogText);
        dest.writeString(this.requestRationalDialogHeader);
        dest.writeString(this.requestSettingsDialogText);
        dest.writeString(this.requestSettingsDialogHeader);
        dest.writeString(this.requestSettingsPositiveButton);
        dest.writeString(this.requestSettingsNegativeButton);
        dest.writeString(this.requestSettingsToastMessage);
        dest.writeString(this.requestRationalActivityClassName);
        dest.writeString(this.requestSettingClassName);
        dest.writeString(this.writePermissionRationaleTitle);
        dest.writeString(this.writePermissionRationaleMessage);
        dest.writeString(this.writePermissionRationaleOkButton);
        dest.writeString(this.writePermissionRationaleCancelButton);
        dest.writeString(this.writePermissionSettingsTitle);
        dest.writeString(this.writePermissionSettingsMessage);
        dest.writeString(this.writePermissionSettingsSettingsButton);
        dest.writeString(this.writePermissionSettingsCancelButton);
        dest.writeInt(this.requestRationalDialogTheme);
        dest.writeInt(this.requestSettingsDialogTheme);
        // The error strings are written even when they still hold their defaults, so a rebuilt
        // copy shows the same texts.
        dest.writeString(this.errorMessage);
        dest.writeString(this.errorTitle);
        dest.writeString(this.errorButton);
        dest.writeString(this.category);
        dest.writeString(this.text);
        dest.writeString(this.extraParam);
        // True is written as byte 1 and false as 0, matching the comparison with 1 on read.
        dest.writeByte(this.fullscreen ? (byte) 1 : (byte) 0);
        dest.writeString(this.localizationLanguage);
    }

    /**
     * No-argument constructor for callers that fill the object through setters; the field
     * initialisers supply the error defaults.
     */
    public MyComSupportParams() {}

    /**
     * Field initialisers run before this body, so the error defaults are set first and then
     * replaced by the parceled values, null included. Each read must match writeToParcel. One read
     * out of place shifts every later field and can read string data as an int.
     */
    private MyComSupportParams(Parcel in) {
        this.code = in.readString();
        this.requestRationalDialogText = in.readString();
        this.requestRationalDialogHeader = in.readString();
        this.requestSettingsDialogText = in.readString();
        this.requestSettingsDialogHeader = in.readString();
        this.requestSettingsPositiveButton = in.readString();
        this.requestSettingsNegativeButton = in.readString();
        this.requestSettingsToastMessage = in.readString();
        this.requestRationalActivityClassName = in.readString();
        this.requestSettingClassName = in.readString();
        this.writePermissionRationaleTitle = in.readString();
        this.writePermissionRationaleMessage = in.readString();
        this.writePermissionRationaleOkButton = in.readString();
        this.writePermissionRationaleCancelButton = in.readString();
        this.writePermissionSettingsTitle = in.readString();
        this.writePermissionSettingsMessage = in.readString();
        this.writePermissionSettingsSettingsButton = in.readString();
        this.writePermissionSettingsCancelButton = in.readString();
        this.requestRationalDialogTheme = in.readInt();
        this.requestSettingsDialogTheme = in.readInt();
        this.errorMessage = in.readString();
        this.errorTitle = in.readString();
        this.errorButton = in.readString();
        this.category = in.readString();
        this.text = in.readString();
        this.extraParam = in.readString();
        // Any byte other than 1 reads as false.
        this.fullscreen = in.readByte() == 1;
        this.localizationLanguage = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild instances, so the name
     * must stay. newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<MyComSupportParams> CREATOR = new Parcelable.Creator<MyComSupportParams>() {
        public MyComSupportParams createFromParcel(Parcel source) {
            return new MyComSupportParams(source);
        }

        public MyComSupportParams[] newArray(int size) {
            return new MyComSupportParams[size];
        }
    };
}
