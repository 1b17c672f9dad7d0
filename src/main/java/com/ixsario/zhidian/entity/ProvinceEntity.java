/*
 * Holds a province with its code and its cities, in a list that starts empty.
 */
package com.ixsario.zhidian.entity;

import java.util.ArrayList;
import java.util.List;

public class ProvinceEntity {
    public String province;
    public String province_code;
    public List<CityEntity> cityEntities = new ArrayList<>();
}
