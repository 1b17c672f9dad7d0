/*
 * Holds one city's code, name and abbreviation plus further string attributes, and ProvinceEntity
 * lists these under each province.
 */
package com.ixsario.zhidian.entity;

public class CityEntity {
    public String city_code;
    public String city_name;
    public String abbr;
    public String classa;
    public String classno;
    public String classb;
    public String registno;
    public String regist;
    public String engineno;
    public String engine;
}
