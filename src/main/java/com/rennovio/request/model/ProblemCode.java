/*
 * Serializable problem category holding a display name, an icon code, its own code and a list
 * position. A static table turns the icon code into a drawable resource id, and unknown codes map
 * to 0.
 */
package com.rennovio.request.model;

import com.rennovio.request.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ProblemCode implements Serializable {

    /**
     * May be null from input; getName hides that by returning an empty string.
     */
    private String name;

    /**
     * Holds a short code such as "LE", not a resource id; getIcon translates it.
     */
    private String icon;

    private String code;

    /**
     * Set only through setPosition; nothing in this class derives it.
     */
    private int position;

    //maps icon codes to drawable resources
    private static Map<String, Integer> map = new HashMap<>();
    static {
        // Keys are exact, case-sensitive strings, so "le" or an unlisted code finds no entry.
        // Being static, the table is shared by all instances and is not written out by Java
        // serialization.
        map.put("AR", R.drawable.ico_appliance_repair);
        map.put("VC", R.drawable.ico_av_setup);
        map.put("CC", R.drawable.ico_carpet_cleaning);
        map.put("CA", R.drawable.ico_catering);
        map.put("CL", R.drawable.ico_cleaning);
        map.put("VE", R.drawable.ico_coffee_vending);
        map.put("CR", R.drawable.ico_conf_room_setup);
        map.put("DO", R.drawable.ico_dock_repair);
        map.put("KE", R.drawable.ico_door_access);
        map.put("ET", R.drawable.ico_elevator);
        map.put("FI", R.drawable.ico_fire_extinguisher);
        map.put("FR", R.drawable.ico_forklift);
        map.put("FU", R.drawable.ico_furniture_repair);
        map.put("LA", R.drawable.ico_grounds_maintenance);
        map.put("GA", R.drawable.ico_guard);
        map.put("HA", R.drawable.ico_handyman);
        map.put("HS", R.drawable.ico_health_n_safety);
        map.put("IP", R.drawable.ico_indoor_plants);
        map.put("LI", R.drawable.ico_lights);
        map.put("MA", R.drawable.ico_mailroom);
        map.put("MO", R.drawable.ico_moving_services);
        map.put("EL", R.drawable.ico_no_electricity);
        map.put("TC", R.drawable.ico_phone);
        map.put("PI", R.drawable.ico_painting);
        map.put("PK", R.drawable.ico_parking);
        map.put("PC", R.drawable.ico_pest_control);
        map.put("RE", R.drawable.ico_recycling);
        map.put("PA", R.drawable.ico_repairs);
        map.put("RR", R.drawable.ico_roof_repair);
        map.put("SE", R.drawable.ico_security);
        map.put("SI", R.drawable.ico_sign_problem);
        map.put("SR", R.drawable.ico_snow_removal);
        map.put("TE", R.drawable.ico_too_hot_too_cold);
        map.put("TR", R.drawable.ico_trash);
        map.put("TK", R.drawable.ico_truck);
        map.put("LE", R.drawable.ico_water_leak);
    }

    public String getName() {
        return name == null ? "" : name;
    }
    public String getCode() {
        return code;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public void setPosition(int pos) {
        this.position = pos;
    }
    public int getPosition() {
        return this.position;
    }

    /**
     * Looks up the stored icon code: "TE" gives R.drawable.ico_too_hot_too_cold, while a null or
     * unlisted code fails containsKey and gives 0, which callers can test for before loading a
     * drawable.
     */
    public int getIcon() {
        if (map.containsKey(icon)) {
            return map.get(icon);
        }
        return 0;
    }
}
