package ru.pelraro.mrgservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Where the game's device is by its IP address, as the service's server tells it.
 */
public final class MRGSGeoIpInfo {
    @Nullable
    private final String country;
    @Nullable
    private final String region;

    /**
     * @throws IllegalArgumentException when the JSON is not an object
     */
    MRGSGeoIpInfo(String json) {
        MRGSMap map = MRGSJson.mapWithString(json);
        if (map == null) {
            throw new IllegalArgumentException("Not a JSON object: " + json);
        }
        country = (String) map.get("country");
        region = (String) map.get("region");
    }

    private MRGSGeoIpInfo(@Nullable String country, @Nullable String region) {
        this.country = country;
        this.region = region;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getRegion() {
        return region;
    }

    @NonNull
    MRGSGeoIpInfo copy() {
        return new MRGSGeoIpInfo(country, region);
    }

    @NonNull
    @Override
    public String toString() {
        return "MRGSGeoIpInfo{country='" + country + "', region='" + region + "'}";
    }
}
