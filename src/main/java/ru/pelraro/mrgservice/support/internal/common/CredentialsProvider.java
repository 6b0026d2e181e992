package ru.pelraro.mrgservice.support.internal.common;

import androidx.annotation.RestrictTo;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSReflection;
import ru.pelraro.mrgservice.internal.functions.Provider;

/**
 * Класс получения данных о пользователе, участвующие в общении со службой поддержки
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CredentialsProvider implements Provider<List<MRGSMap>> {
    /**
     * This class is looked up by reflection. When it is absent, get() returns an empty list.
     */
    private static final String SOCIALS_PROVIDER = "ru.pelraro.mrgservice.internal.CredentialsProvider";

    @Nullable
    private final Provider<List<MRGSMap>> base;

    private CredentialsProvider(@Nullable Provider<List<MRGSMap>> base) {
        this.base = base;
    }

    /**
     * Создание нового провайдера информации о пользователе
     *
     * @return Новый провайдер информации о пользователе
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static Provider<List<MRGSMap>> newProvider() {
        Provider<List<MRGSMap>> credentialsProvider;
        try {
            // Any throwable from the lookup or from creating the instance yields a provider with
            // no base, so this method never throws.
            if (MRGSReflection.isClassExists(SOCIALS_PROVIDER)) {
                credentialsProvider = (Provider<List<MRGSMap>>) MRGSReflection.createDeclaredInstance(SOCIALS_PROVIDER).getOriginalInstance();
            } else {
                credentialsProvider = null;
            }
            return new CredentialsProvider(credentialsProvider);
        } catch (Throwable ignored) {
            return new CredentialsProvider(null);
        }
    }

    /**
     * Получить информацию о пользователе, участвующие в общении со службой поддержки
     *
     * @return Информация о пользователе
     */
    @Override
    @NonNull
    public List<MRGSMap> get() {
        // With no base, the result is an empty list. Otherwise, the base's result is returned as
        // it is.
        return this.base != null
                ? this.base.get()
                : Collections.<MRGSMap>emptyList();
    }
}
