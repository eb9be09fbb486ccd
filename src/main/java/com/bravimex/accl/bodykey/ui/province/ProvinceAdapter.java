package com.bravimex.accl.bodykey.ui.province;

/**
 * Shows one row per province name: the city list's rows, in the same layout, with no city
 * selected, so no row has a check mark.
 */
public class ProvinceAdapter extends CityAdapter {
    public ProvinceAdapter(String[] list) {
        super(list);
    }
}
