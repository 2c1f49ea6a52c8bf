package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

/**
 * A location entry read from and written to JSON. Equality is by id alone.
 */
public class MyLocation implements Serializator {

    private static final String ID = "id";
    private static final String LOC = "loc";
    private static final String GROUP = "group";
    private static final String PRIORITY = "priority";
    
    /**
     * Shared "Any" placeholder with id 0. Because equals compares ids, any location with id 0
     * equals it.
     */
    public static final MyLocation ANY= new MyLocation() {
    	{
    		setLoc("Any");
    	}
    };

    private int id = 0;
    private String loc = "";
    private String group = "";
    private int priority = 0;

    /**
     * Each field is parsed in its own try, so one missing key does not skip the others. A failed
     * field keeps its previous value.
     */
    public void deserialize(JSONObject json) {
        try {
            try {
                this.id = json.getInt(ID);
            }
            catch (Exception e) {
                PCAUtils.log(e);
            }

            try {
                this.loc = DataParser.getString(json, LOC);
            }
            catch (Exception e) {
                PCAUtils.log(e);
            }

            try {
                this.group = DataParser.getString(json, GROUP);
            }
            catch (Exception e) {
                PCAUtils.log(e);
            }

            try {
                this.priority = json.getInt(PRIORITY);
            }
            catch (Exception e) {
                PCAUtils.log(e);
            }

        }
        catch (Exception e) {
            PCAUtils.log(e);
        }

    }

    public JSONObject serialize() {
        JSONObject json = new JSONObject();

        try {
            json.put(ID, this.id);
            json.put(LOC, this.loc);
            json.put(GROUP, this.group);
            json.put(PRIORITY, this.priority);
        }
        catch (Exception e) {
        }
        return json;
    }

    public String getGroup() {
        return group;
    }

    public int getId() {
        return id;
    }

    public String getLoc() {
        return loc;
    }

    public int getPriority() {
        return priority;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String toString() {
        return this.getLoc();
    }

    /**
     * A null or non-MyLocation argument throws inside the try and yields false.
     */
    public boolean equals(Object obj) {
        try {
            return ((MyLocation) obj).getId() == getId();
        }
        catch (Throwable e) {
            return false;
        }
    }

}
