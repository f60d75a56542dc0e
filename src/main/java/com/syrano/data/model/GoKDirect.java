/*
 * Fields match the config's JSON keys; the boxed enabled may be null.
 */
package com.syrano.data.model;

/**
 * The "gok_direct" remote config value: the heat map entry of the drawer.
 */
public class GoKDirect {
    public String heat_map_url;
    public Boolean enabled;
    public String menu_title_heat_map;
}
