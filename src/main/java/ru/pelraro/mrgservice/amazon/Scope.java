package ru.pelraro.mrgservice.amazon;

/**
 * A Login with Amazon access scope by its name, such as "profile".
 */
class Scope implements com.amazon.identity.auth.device.api.Scope {
    private final String name;

    Scope(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
