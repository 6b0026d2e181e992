package ru.pelraro.mrgservice;

import java.util.ArrayList;

/**
 * A list of JSON-like values: nested objects are MRGSMap, arrays MRGSList.
 */
public class MRGSList extends ArrayList<Object> {

    public MRGSList() {
        super();
    }

    public MRGSList(int capacity) {
        super(capacity);
    }
}
