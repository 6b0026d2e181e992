/*
 * Plain holder for a country and a region read from an MRGSMap under the keys "country" and
 * "region".
 */
package ru.pelraro.mrgservice.data;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import ru.pelraro.mrgservice.MRGSMap;

import static androidx.annotation.RestrictTo.Scope.LIBRARY;

@RestrictTo(LIBRARY)
public class Country
{
    private final static String COUNTRY_KEY = "country";
    private final static String REGION_KEY = "region";

    public String country;
    public String region;

    public static Country fromMap(@NonNull final MRGSMap map)
    {
        Country country = new Country();

        // Each value is cast to String, so a non-string value under either key throws
        // ClassCastException.
        country.country = (String)map.get(COUNTRY_KEY);
        country.region = (String)map.get(REGION_KEY);

        return country;
    }

    @Override
    @NonNull
    public String toString()
    {
        // Example: country US and region CA give Country{country='US', region='CA'}.
        return "Country{" +
                "country='" + country + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
