package ru.pelraro.mrgservice.internal;

import android.content.Context;

import androidx.annotation.RestrictTo;
import androidx.annotation.l0;

import ru.pelraro.mrgservice.utils.optional.Consumer;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface PushMessaging {

    void initialize(@l0 Context context);

    void getToken(@l0 Consumer<String> consumer);
}
