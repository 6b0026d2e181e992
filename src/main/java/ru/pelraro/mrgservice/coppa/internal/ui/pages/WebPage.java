/*
 * Base page that loads its HTML from app assets, with a fallback file, and declares the hooks
 * subclasses override: content rewriting, the previous page class and URL dispatch to a
 * UrlProcessor. hasPreviousPage is derived from getPreviousPage, which returns null unless
 * overridden.
 */
package ru.pelraro.mrgservice.coppa.internal.ui.pages;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.utils.MRGSStreamUtils;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
@SuppressWarnings("RestrictedApi")
public abstract class WebPage {

    private static final String TAG = "MRGSCoppaDialog";
    private final String pageFile;
    private final String defaultPageFile;

    public WebPage(@NonNull String pageFile, @NonNull String defaultPageFile) {
        this.pageFile = pageFile;
        this.defaultPageFile = defaultPageFile;
    }

    /**
     * Any exception while opening or reading the asset is logged and turned into null, so callers
     * see a failed read the same way as missing content.
     */
    @Nullable
    private String readContent(@NonNull Context appContext, @NonNull String pageFile) {
        try {
            return MRGSStreamUtils.streamToString(appContext.getAssets().open(pageFile));
        } catch(Exception e) {
            Log.e(TAG, "Could not open COPPA file: " + pageFile, e);
            return null;
        }
    }

    @NonNull
    public String getContent(@NonNull Context appContext) throws AssertionError {
        String content = readContent(appContext, pageFile);

        // The default file is read only when the configured file gives empty content, and whatever
        // that second read gives is returned unchanged.
        if (MRGSStringUtils.isEmpty(content)) {
            content = readContent(appContext, defaultPageFile);
        }

        return content;
    }

    public boolean hasPreviousPage() {
        return getPreviousPage() != null;
    }

    @Nullable
    public Class<?> getPreviousPage() {
        return null;
    }

    public abstract void process(@NonNull UrlProcessor processor, @NonNull String url);
}
